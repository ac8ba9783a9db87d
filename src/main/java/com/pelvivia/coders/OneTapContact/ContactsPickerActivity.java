/*
 * Lets the user pick contacts from a list and hands them back to the caller. A ContactLoader task
 * fills the shared adapter once at start, and the search field narrows the list through the
 * adapter's filter. The done button ends the activity with the selected items in the
 * "SelectedContacts" extra, or with RESULT_CANCELED when nothing is selected.
 */
package com.pelvivia.coders.OneTapContact;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.pelvivia.coders.fasamfas.R;

public class ContactsPickerActivity extends android.support.v7.app.AppCompatActivity {


    ListView contactsList;
    EditText filterField;
    Button doneButton;
    ContactLoader loadTask;
    ContactAdapter adapter;
    private ProgressBar loadingSpinner;

    /**
     * Keeps one load at a time: an unfinished earlier task is cancelled before a new one is made,
     * and a new task is needed because an AsyncTask instance can be executed only once. A null
     * query is loaded as an empty one, and the spinner is shown and handed to the task.
     */
    private void loadContacts(String query) {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            try {
                loadTask.cancel(true);
            }
            catch (Exception e) {

            }
        }

        try {
            query = query == null ? "" : query;
            loadTask = new ContactLoader(this, adapter);
            loadingSpinner.setVisibility(View.VISIBLE);
            loadTask.progressBar = loadingSpinner;
            loadTask.execute(query);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_picker);
        setTitle(getResources().getString(R.string.Select_Contact));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        contactsList = (ListView) findViewById(R.id.lst_contacts_chooser);

        doneButton = (Button) findViewById(R.id.btn_done);
        filterField = (EditText) findViewById(R.id.txt_filter);
        filterField.setHint("\ud83d\udd0d Search");
        loadingSpinner = (ProgressBar)findViewById(R.id.loading_spinner);
        loadingSpinner.setVisibility(View.GONE);
        adapter = new ContactAdapter(this, new ContactList());
        contactsList.setAdapter(adapter);
        // The list is loaded once here; typing then filters the loaded items instead of starting
        // another load.
        loadContacts("");


        filterField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.applyFilter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        doneButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection sends back no Intent at all, so callers must check the result
                // code before reading the extra.
                if (adapter.selectedContacts.items.isEmpty()){
                    setResult(RESULT_CANCELED);
                }
                else {
                    Intent intent = new Intent();
                    intent.putExtra("SelectedContacts", adapter.selectedContacts.items);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up button closes the picker without calling setResult, which leaves the default
            // cancelled result.
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }





}
