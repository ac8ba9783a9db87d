package com.pelvivia.coders.OneTapContact;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;

import com.android.providers.contacts.ContactsProvider;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.pelvivia.coders.fasamfas.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

import static android.provider.ContactsContract.CommonDataKinds.*;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the contacts stand-in, a launched app and the code of picked contacts. */
abstract class Support {
    Application app;

    @Before
    public void registerContactsAndRunTasksInline() {
        app = RuntimeEnvironment.getApplication();
        // Registered again for each test, since Robolectric gives every test a new application.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // Each task's background work then runs on the thread that executes it, so it has finished
        // when execute returns; results posted to the main looper still wait for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    void notFirstLaunch() {
        // commit() writes at once, unlike apply(), so the flag is stored before a following
        // launch() reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstTime", false).commit();
    }

    void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
    }

    static void idle() {
        // Runs every task due now on the main looper, such as posted fragment transactions and
        // clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment shown(MainActivity main) {
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Adds a contact with its name and data rows, each given as mimetype, then column and value pairs. */
    String addContact(String name, String[]... rows) {
        ContentValues raw = new ContentValues();
        raw.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
        Uri contact = app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw);
        String id = contact.getLastPathSegment();
        addRow(id, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, name);
        for (String[] row : rows) {
            addRow(id, row);
        }
        return id;
    }

    private void addRow(String id, String... row) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, row[0]);
        // Items after the mimetype go in column and value pairs, e.g. {Website.CONTENT_ITEM_TYPE,
        // Website.URL, "ann.example.com"}; a row of even length runs past the array.
        for (int i = 1; i < row.length; i += 2) {
            values.put(row[i], row[i + 1]);
        }
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }

    /** Ann Lee with every kind of detail, and Carla Diaz with one phone. */
    ArrayList<Contact> annAndCarla() {
        // Numeric types are passed as text, e.g. "" + Phone.TYPE_MOBILE, since every row is an
        // array of strings.
        String ann = addContact("Ann Lee",
                new String[]{Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "555-0101", Phone.TYPE, "" + Phone.TYPE_MOBILE},
                new String[]{Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "555-0102", Phone.TYPE, "" + Phone.TYPE_HOME},
                new String[]{Email.CONTENT_ITEM_TYPE, Email.ADDRESS, "ann@example.com", Email.TYPE, "" + Email.TYPE_HOME},
                new String[]{Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, "Acme", Organization.TITLE, "Engineer"},
                new String[]{Website.CONTENT_ITEM_TYPE, Website.URL, "ann.example.com"},
                new String[]{StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.FORMATTED_ADDRESS, "1 Main St, Springfield"});
        String carla = addContact("Carla Diaz",
                new String[]{Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "555-0303", Phone.TYPE, "" + Phone.TYPE_WORK});
        ArrayList<Contact> picked = new ArrayList<>();
        picked.add(new Contact(ann, "Ann Lee"));
        picked.add(new Contact(carla, "Carla Diaz"));
        return picked;
    }

    /** Opens the picker from the contact tab's button and answers it with these contacts. */
    static void pick(MainActivity main, ArrayList<Contact> contacts) {
        ContactQrFragment tab = (ContactQrFragment) shown(main);
        // floatingButton starts the contact picker; its request is answered straight away with a
        // SelectedContacts list, as the picker would reply.
        tab.floatingButton.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("SelectedContacts", contacts));
    }

    static Bitmap shownQrImage(MainActivity main) {
        // The cast needs the QR view to hold a BitmapDrawable, as it does after a pick.
        return ((BitmapDrawable) ((ContactQrFragment) shown(main)).qrImageView.getDrawable()).getBitmap();
    }

    static String decode(Bitmap bitmap) throws Exception {
        // RGBLuminanceSource turns the ARGB pixels into grey levels and HybridBinarizer thresholds
        // them; decode throws NotFoundException if no code is found.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** Answers the activity's last permission request as the system does, every permission alike. */
    static void answer(Activity activity, int result) {
        // The activity must already have asked for permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        // Sent as the framework sends it, an activity result under the requestPermissions key, so
        // it reaches the fragment that asked.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }
}
