/*
 * Runs a contacts-provider query on a background thread and delivers the result to ContactAdapter
 * on the UI thread. The adapter reapplies its current filter to the new list. progressBar must be
 * assigned before the task finishes, since onPostExecute hides it.
 */
package com.pelvivia.coders.OneTapContact;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Reads the device contacts whose name holds the query text, by name, into the adapter, and hides
 * progressBar when done.
 */
public class ContactLoader extends AsyncTask<String, Void, ContactList> {
    private final Context context;
    private final ContactAdapter adapter;
    ProgressBar progressBar;

    public ContactLoader(Context context, ContactAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    @Override
    protected ContactList doInBackground(String... query) {
        ContactList list = new ContactList();
        // The text is wrapped in % so it matches anywhere in the display name: "" becomes "%%" and
        // matches every name. A null name never satisfies LIKE, so every loaded contact has a name
        // for the adapter to lowercase. Rows come back sorted by name.
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?", new String[]{"%" + query[0] + "%"},
                ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        // A null cursor leaves the list empty rather than failing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.items.add(new Contact(cursor.getString(0), cursor.getString(1)));
            }
            cursor.close();
        }
        return list;
    }

    @Override
    protected void onPostExecute(ContactList list) {
        // Runs on the UI thread, where touching the adapter and the view is allowed.
        adapter.setContacts(list);
        progressBar.setVisibility(View.GONE);
    }
}
