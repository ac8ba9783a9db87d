/*
 * Shows the language preference screen as a fragment over the content view. The list preference's
 * summary shows the label of its stored value and is updated on every change. Result code 1 is set
 * when the fragment is created.
 */
package com.pelvivia.coders.OneTapContact;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.pelvivia.coders.fasamfas.R;

public class ThemePreferenceActivity extends DelegateActivity {

    final public int requestCode = 1000;
    @SuppressLint("ValidFragment")
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.preferences);
            Preference languagePreference = findPreference(getString(R.string.pref_key_language));
            bindSummary(languagePreference);
            // Sets result 1 on the host activity as soon as the screen is built; MainActivity
            // restarts on request code 1 whatever result code arrives.
            getActivity().setResult(1);


        }

    }
    /**
     * Registers the shared listener and calls it once with the stored value, so the summary is
     * filled before any change is made.
     */
    private static void bindSummary(Preference pref) {
        pref.setOnPreferenceChangeListener(preferenceChangeListener);
        // get the current value of the pref
        preferenceChangeListener.onPreferenceChange(pref,
                PreferenceManager.getDefaultSharedPreferences(pref.getContext())
                        .getString(pref.getKey(), ""));
    }

    private static Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference pref, Object newVal) {
            String stringValue = newVal.toString();
            CharSequence value = stringValue;
            if (pref instanceof ListPreference) {
                ListPreference listPref = (ListPreference) pref;

                // A value that is not among the list's entry values gives index -1, and the
                // summary is then set to null.
                int index = listPref.findIndexOfValue(stringValue);
                value = (index >= 0) ? listPref.getEntries()[index] : null;

            }

            pref.setSummary(value);
            pref.getEditor().apply();
            // Returning true lets the new value be saved.
            return true;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();

    }
}
