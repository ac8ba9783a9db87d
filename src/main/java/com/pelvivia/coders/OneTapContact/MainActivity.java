/*
 * Hosts the app's two main screens and its menu actions. A bottom navigation bar swaps
 * ContactQrFragment and ScannerFragment into one container, starting with the QR fragment. On
 * creation it may start onboarding on the first run, asks for camera and contact permissions on
 * Android 6.0 and later, and applies a stored language, restarting itself when the locale changes.
 * The settings screen is started for a result, and returning from it restarts this activity so a
 * new language takes effect.
 */
package com.pelvivia.coders.OneTapContact;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.pelvivia.coders.fasamfas.R;

import java.util.List;
import java.util.Locale;

public class MainActivity extends android.support.v7.app.AppCompatActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener
        , ScannerFragment.FragmentInteractionListener,ContactQrFragment.FragmentInteractionListener {
    /**
     * context holds the application context and activity holds this instance. Both are set in
     * onCreate before checkPermissions runs, and checkPermissions needs activity.
     */
    private Context context;
    private Activity activity;
    final int requestCode = 1000;
    private int defaultMode = 2;
    /**
     * Replaces the container content. When a fragment is already shown, the change goes on the
     * back stack, so Back returns to the previous fragment; Back from the first one leaves the
     * app. A null fragment shows nothing and returns false.
     */
    private boolean showFragment(android.support.v4.app.Fragment fragment) {
        if (fragment != null) {

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, fragment);
            if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null)
                ft.addToBackStack(null);
            ft.commit();
            return true;
        }
        return false;
    }

    /**
     * Each tap creates a new fragment instance. An unknown item leaves fragment null, so false is
     * returned and the navigation view does not mark the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        android.support.v4.app.Fragment fragment = null;
        switch (item.getItemId()) {
            case R.id.navigation_home:
                fragment = new ContactQrFragment();

                break;
            case R.id.navigation_dashboard:
                fragment = new ScannerFragment();

                break;
        }
        return showFragment(fragment);
    }

    protected void checkPermissions() {
        final String [] permissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS
        };
        // checkSelfPermission returns 0 for granted and -1 for denied, so the sum equals
        // PERMISSION_GRANTED only when all three are granted; a single denial gives -1.
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) +
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) +
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS);
        if(result != PackageManager.PERMISSION_GRANTED) {
            // When no rationale is due for any of the three, as on a first request, the system
            // dialog is shown directly. Otherwise an explanation dialog comes first: its OK button
            // makes the same request with code 123, and Cancel only closes it.
            if ((!android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) &&
                    (!android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS))
                    && (!android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_CONTACTS))){

                android.support.v4.app.ActivityCompat.requestPermissions(activity, permissions, 123);
            } else {
                android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(activity);
                alertDialog.setMessage(getResources().getString(R.string.Requestpermissionmessage));
                alertDialog.setTitle(getResources().getString(R.string.Requestpermissiontitle));
                alertDialog.setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                android.support.v4.app.ActivityCompat.requestPermissions(activity, permissions, 123);
                            }
                        });
                alertDialog.setNegativeButton(getResources().getString(R.string.Cancel), null);
                alertDialog.create().show();
            }
        }
    }
    /**
     * Caches the first-run answer for this instance, so repeated calls keep returning the value
     * read before the flag was written.
     */
    private Boolean firstTime = null;

    private boolean isFirstTime() {
        if (firstTime == null) {
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
            // The stored flag defaults to true and is set to false on the first read, so only the
            // very first launch is reported as first.
            firstTime = mPrefs.getBoolean("firstTime", true);
            if (firstTime) {
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putBoolean("firstTime", false);
                editor.commit();
                editor.apply();
            }
        }
        return firstTime;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 123 is the request made by checkPermissions. Its three results are summed the
            // same way, so any outcome other than all granted shows the denial toast.
            case 123:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && ((grantResults[0] + grantResults[1] + grantResults[2]) == PackageManager.PERMISSION_GRANTED)) {
                    // permission was granted
                } else {
                    // permission denied, disable the functionality that depends on this permission.
                    Toast.makeText(context, getResources().getString(R.string.Permissiondeneid)
                            ,Toast.LENGTH_SHORT).show();
                }
                break;
            // Other request codes go to the default handling and then to every fragment the
            // manager holds, so fragments that request permissions themselves receive their
            // results.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                List<android.support.v4.app.Fragment> fragments = getSupportFragmentManager().getFragments();
                if (fragments != null)
                    for (android.support.v4.app.Fragment fragment : fragments) {
                        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
        }
    }
    /**
     * The message resource is parsed as HTML, so markup in it is rendered in the dialog.
     */
    protected void showDisclaimer() {
        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getString(R.string.disclaimer));
        alertDialog.setMessage(Html.fromHtml(getResources().getString(R.string.disclaimermessage)));
        alertDialog.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();


    }
    public void openThemeSettings() {

        Intent intent = new Intent(context, ThemePreferenceActivity.class);

        // Request code 1 is the code onActivityResult treats as a return from settings.
        startActivityForResult(intent,1);
    }
    /**
     * Sends a plain-text recommendation through a chooser, so the user picks the target app.
     */
    public void shareApp(){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "OneTap Contact");
        String shareMessage= "\nLet me recommend you this application\n\n";
        shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=com.example.contacts" + " \n\n";
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        startActivity(Intent.createChooser(shareIntent, "choose one"));
    }
    private void applyLanguage() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Nothing changes until a language has been stored.
        if (sharedPreferences.contains(getString(R.string.pref_key_language))) {
            String language = sharedPreferences.getString(getString(R.string.pref_key_language), "");
            Locale locale = new Locale(language);
            // Locale.setDefault runs before the restart, so the new instance finds the locales
            // equal and does not restart again.
            if (!locale.equals(Locale.getDefault())) {
                Resources res = getResources();
                Configuration conf = res.getConfiguration();
                conf.locale = locale;
                Locale.setDefault(locale);
                res.updateConfiguration(conf, res.getDisplayMetrics());
                Intent restartIntent = new Intent(this, MainActivity.class);
                startActivity(restartIntent);
                finish();


            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode
            , Intent data) {
        // Any return from settings, whatever its result code, finishes this instance and starts a
        // new one so the language is applied again in onCreate.
        if (requestCode==1){
            finish();
            Intent restartIntent = new Intent(this, MainActivity.class);
            startActivity(restartIntent);
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }
    private void rateApp(){
        //rate app
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // The market: scheme needs a store app; when none is installed the
        // ActivityNotFoundException is caught and a toast is shown.
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " Unable to find market app", Toast.LENGTH_LONG).show();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Onboarding is started on the first run, but this activity still finishes creating and
        // stays underneath it.
        if (isFirstTime()){
            Intent intent = new Intent(this, Onboarding.class);
            startActivity(intent);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //check for & Request permissions
        activity = this;
        context = getApplicationContext();
        // Runtime permission requests exist only from API 23, so older versions skip the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        }
        // applyLanguage may finish and restart this activity, but the lines after it still run on
        // the current instance.
        applyLanguage();
        // The container is empty at this point, so this first fragment is not put on the back
        // stack.
        showFragment(new ContactQrFragment());
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(this);
        setActionBarTitle(getResources().getString(R.string.app_name));

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action_settings item shares the app instead of opening settings; the language item
        // is the one that opens the settings screen.
        if (id == R.id.action_settings) {
            shareApp();
            return true;
        }
        else  if (id == R.id.exit) {
            // Exit
            finish();
            // After finishing, the task is moved to the back and System.exit ends the process.
            moveTaskToBack(true);
            System.exit(0);
            return true;
        }
        else if (id == R.id.rate){
            rateApp();
        }
        else if (id == R.id.disclaimer){
            showDisclaimer();
        }
        else if (id == R.id.language){
            openThemeSettings();
        }
        // Items not handled above, including rate, disclaimer and language, also reach the
        // superclass handling.
        return super.onOptionsItemSelected(item);
    }

}
