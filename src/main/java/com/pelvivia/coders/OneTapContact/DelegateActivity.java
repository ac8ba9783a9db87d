package com.pelvivia.coders.OneTapContact;

import android.support.v7.app.AppCompatActivity;

/**
 * The base of ThemePreferenceActivity: an activity with the app's action bar, whose subclass puts
 * its platform PreferenceFragment under android.R.id.content.
 */
public class DelegateActivity extends AppCompatActivity {
}
