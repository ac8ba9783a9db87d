/*
 * Robolectric tests of MainActivity covering the start tab and its titles, switching between the
 * two tabs, and the startup permission request 123 with its rationale dialog. They also cover the
 * options menu (share, rate, disclaimer, exit) and the language setting, which goes through
 * ThemePreferenceActivity and restarts the app. Each test marks the launch as not the first before
 * starting the activity.
 */
package com.pelvivia.coders.OneTapContact;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.pelvivia.coders.fasamfas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Support {
    /**
     * The order is the order of the startup request, and assertArrayEquals checks it.
     */
    private static final String[] ALL = {Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS};

    @Test
    public void startShowsTheContactTab() {
        notFirstLaunch();
        // Only onCreate has run at this point, so the bar still shows the app name before the tab
        // sets its own title.
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class, launcher()).create();
        assertEquals(app.getString(R.string.app_name), start.get().getSupportActionBar().getTitle());
        MainActivity main = start.start().resume().visible().get();
        assertTrue(shown(main) instanceof ContactQrFragment);
        // The tab's own title follows, once the tab is created.
        assertEquals(app.getString(R.string.Select_Contact), main.getSupportActionBar().getTitle());
        // Back on the first tab finishes the activity instead of switching tabs.
        main.onBackPressed();
        assertTrue("Back at the first tab leaves the app", main.isFinishing());
    }

    @Test
    public void tabsSwitchBetweenContactsAndScanner() {
        notFirstLaunch();
        MainActivity main = launch();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        // Selecting the dashboard item swaps in ScannerFragment and its Scan_Result title.
        navigation.setSelectedItemId(R.id.navigation_dashboard);
        assertTrue(shown(main) instanceof ScannerFragment);
        assertEquals(app.getString(R.string.Scan_Result), main.getSupportActionBar().getTitle());
        navigation.setSelectedItemId(R.id.navigation_home);
        assertTrue(shown(main) instanceof ContactQrFragment);
    }

    @Test
    public void startAsksForThePermissionsAndWarnsOnDenial() {
        notFirstLaunch();
        MainActivity main = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertArrayEquals(ALL, request.requestedPermissions);
        // A denial of the startup request shows the Permissiondeneid toast.
        answer(main, PackageManager.PERMISSION_DENIED);
        assertEquals(app.getString(R.string.Permissiondeneid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rationaleDialogAsksOnOk() {
        notFirstLaunch();
        // When a rationale is due for the camera, start shows the dialog first and requests
        // nothing until OK is pressed.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        MainActivity main = launch();
        assertNull(shadowOf(main).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.Requestpermissionmessage),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click so the request is actually made before it is checked.
        idle();
        assertEquals(123, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    @Test
    public void allGrantedAsksNothing() {
        notFirstLaunch();
        grant(ALL);
        assertNull(shadowOf(launch()).getLastRequestedPermission());
    }

    @Test
    public void menuSharesRatesShowsTheDisclaimerAndExits() {
        notFirstLaunch();
        MainActivity main = launch();
        // The action_settings item shares the app: a chooser wrapping an ACTION_SEND with text.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("recommend you this application"));

        shadowOf(main).clickMenuItem(R.id.rate);
        assertEquals("market://details?id=com.pelvivia.coders.fasamfas",
                shadowOf(main).getNextStartedActivity().getDataString());
        // From here on Robolectric throws ActivityNotFoundException when no activity resolves the
        // intent, so the second rate takes the toast path. The toast text is compared exactly,
        // including its leading space.
        shadowOf(app).checkActivities(true);
        shadowOf(main).clickMenuItem(R.id.rate);
        assertEquals(" Unable to find market app", ShadowToast.getTextOfLatestToast());

        shadowOf(main).clickMenuItem(R.id.disclaimer);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.disclaimer),
                ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());

        SecurityManager before = System.getSecurityManager();
        // Intercepts System.exit. checkExit throws, so the test process survives and the status
        // travels in the message. The empty checkPermission lets every other check pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            shadowOf(main).clickMenuItem(R.id.exit);
            fail("Exit should end the process");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restores the previous manager even on failure, so later tests run without the exit
            // trap.
            System.setSecurityManager(before);
        }
        // The activity is finished before the process exit is attempted.
        assertTrue(main.isFinishing());
    }

    @Test
    public void languageRestartsTheAppInTheChosenLanguageOnce() {
        notFirstLaunch();
        grant(ALL);
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.language);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        // The settings screen is started for a result with request code 1, and receiveResult below
        // replays that result.
        assertEquals(1, settings.requestCode);
        ThemePreferenceActivity screen = openSettings(settings.intent);
        ListPreference language = languagePreference(screen);
        // No language has been chosen yet, so there is no summary.
        assertNull(language.getSummary());
        // Calls the change listener the way the framework would and stores the value only if the
        // listener accepts it.
        if (language.getOnPreferenceChangeListener().onPreferenceChange(language, "fr")) {
            language.setValue("fr");
        }
        assertEquals("Français", language.getSummary());
        // A freshly opened settings screen shows the same summary, so the choice was persisted and
        // not only held by the open screen.
        assertEquals("Français", languagePreference(openSettings(settings.intent)).getSummary());

        // Feeding the screen's result code back makes MainActivity finish and start itself again.
        shadowOf(main).receiveResult(settings.intent, shadowOf(screen).getResultCode(), null);
        assertTrue(main.isFinishing());
        // Both the started intent and the activity's own intent must settle into a MainActivity
        // titled in the chosen language.
        assertEquals("Choisir des contacts", settle(shadowOf(main).getNextStartedActivity()).getSupportActionBar().getTitle());
        assertEquals("Choisir des contacts", settle(main.getIntent()).getSupportActionBar().getTitle());
    }

    private static ThemePreferenceActivity openSettings(Intent intent) {
        return Robolectric.buildActivity(ThemePreferenceActivity.class, intent).setup().get();
    }

    private static ListPreference languagePreference(ThemePreferenceActivity screen) {
        // The preference fragment lives in the platform FragmentManager under
        // android.R.id.content, not in the support one.
        return (ListPreference) ((PreferenceFragment) screen.getFragmentManager()
                .findFragmentById(android.R.id.content)).findPreference("language");
    }

    // Starts MainActivity and each restart it asks for; it must settle by the second start.
    private MainActivity settle(Intent intent) {
        // Clears earlier starts, so the loop only follows starts made by the activities it builds.
        shadowOf(app).clearNextStartedActivities();
        MainActivity main;
        int starts = 0;
        do {
            assertTrue("restarts again and again", ++starts <= 2);
            main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            // intent is replaced by whatever this start launched, so the loop follows the chain of
            // restarts and ends on an activity that is not finishing.
            intent = shadowOf(main).getNextStartedActivity();
        } while (main.isFinishing());
        // The settled activity must start nothing further; null here means the restart happens
        // only once.
        assertNull(intent);
        return main;
    }
}
