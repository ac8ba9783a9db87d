/*
 * Backs the picker's ListView with three collections: contacts holds everything loaded, shown is
 * the filtered subset that every position indexes into, and selectedContacts gathers ticks
 * whatever the filter shows. Both setContacts and applyFilter rebuild shown and notify the list.
 * getView binds each CheckBox row to the shared selection.
 */
package com.pelvivia.coders.OneTapContact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelvivia.coders.fasamfas.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the loaded contacts whose name holds the filter text, each row with a tick. Ticked
 * contacts are kept in selectedContacts, whatever the filter shows.
 */
public class ContactAdapter extends BaseAdapter {
    private final Context context;
    private final ContactList contacts;
    private final ArrayList<Contact> shown = new ArrayList<>();
    private String filter = "";
    /**
     * Holds contacts in tick order. They are matched by object identity, since Contact has no
     * equals, which works because rows hand back the same instances that contacts holds.
     */
    public ContactList selectedContacts = new ContactList();

    public ContactAdapter(Context context, ContactList contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    // Replaces the loaded contacts and shows them through the current filter.
    void setContacts(ContactList loaded) {
        contacts.items = loaded.items;
        applyFilter(filter);
    }

    // Shows only the contacts whose name holds the text, ignoring case; an empty text shows all.
    public void applyFilter(String text) {
        // The filter is kept lowercased so setContacts can reapply it: "Bo" becomes "bo" and
        // matches any name containing "bo" in any case. Every string contains "", so an empty
        // filter keeps every row.
        filter = text.toLowerCase(Locale.ROOT);
        shown.clear();
        for (Contact contact : contacts.items) {
            if (contact.name.toLowerCase(Locale.ROOT).contains(filter)) {
                shown.add(contact);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Contact getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions within shown, so the same contact gets a different id whenever the
        // filter changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckBox row = (CheckBox) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.contact_picker_row, parent, false));
        final Contact contact = shown.get(position);
        // Detaches the listener of a recycled row first; otherwise setChecked below would fire the
        // old row's listener and add or remove the previous contact.
        row.setOnCheckedChangeListener(null);
        row.setText(contact.name);
        // Restores the tick from the selection, so a contact that was ticked, filtered out and
        // shown again stays ticked.
        row.setChecked(selectedContacts.items.contains(contact));
        row.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (checked) {
                    selectedContacts.items.add(contact);
                } else {
                    selectedContacts.items.remove(contact);
                }
            }
        });
        return row;
    }
}
