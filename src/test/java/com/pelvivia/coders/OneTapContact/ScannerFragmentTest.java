/*
 * Drives the scanner tab of a Robolectric-launched MainActivity. Setup shares Ann and Carla from
 * the contact tab, keeps the QR drawn for them and switches tabs. Each test feeds that image back,
 * either as camera-scan text or as a picked PNG, then checks the status text, the status-bar
 * colour, the list rows and the saved contacts. The assert helpers idle the main looper first,
 * since the fragment posts its updates.
 */
package com.pelvivia.coders.OneTapContact;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.android.gms.ads.AdView;
import com.pelvivia.coders.fasamfas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScannerFragmentTest extends Support {
    private MainActivity main;
    private ScannerFragment scanner;
    /**
     * Null when setup grants nothing, as no sharing happens then.
     */
    private Bitmap sharedQr;

    // Shares Ann Lee and Carla Diaz from the contact tab, then opens the scanner tab.
    private void scannerTabAfterSharing(String... granted) {
        notFirstLaunch();
        grant(granted);
        main = launch();
        // With nothing granted no contacts are picked, which leaves the launch's permission
        // request for the test to answer.
        if (granted.length > 0) {
            pick(main, annAndCarla());
            sharedQr = shownQrImage(main);
        }
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_dashboard);
        scanner = (ScannerFragment) shown(main);
        // Drops the contact picker started while sharing, so the next started activity read is the
        // scanner's.
        shadowOf(main).clearNextStartedActivities();
    }

    @Test
    public void cameraScanSavesAndListsTheContacts() throws Exception {
        scannerTabAfterSharing(READ_CONTACTS, CAMERA, WRITE_CONTACTS);
        scanner.scanFab.performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        // The decoded shared QR, exactly the text the contact tab encoded.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", decode(sharedQr)));
        assertContactsSavedAndListed();
        scanner.scanFab.performClick();
        // A code that is not a shared-contacts one, here a web address, saves nothing and leaves
        // only the placeholder row.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "https://example.com"));
        assertRetryState();

        scanner.scanFab.performClick();
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertRetryState();
    }

    @Test
    public void scanAsksForCameraAndContactsFirst() {
        scannerTabAfterSharing();
        // Denies the request left open by the bare launch, so the request read below is the scan
        // button's.
        answer(main, PackageManager.PERMISSION_DENIED);
        scanner.scanFab.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Fragment requests reach the activity with the fragment's slot in the upper 16 bits, e.g.
        // 65537 for code 1 from the first slot; masking gives back 1.
        assertEquals(1, request.requestCode & 0xffff);
        assertArrayEquals(new String[]{CAMERA, WRITE_CONTACTS}, request.requestedPermissions);
        grant(CAMERA, WRITE_CONTACTS);
        answer(main, PackageManager.PERMISSION_GRANTED);
        assertEquals("com.google.zxing.client.android.SCAN",
                shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void pickedImageIsScannedIntoContacts() throws Exception {
        scannerTabAfterSharing(READ_CONTACTS, CAMERA, WRITE_CONTACTS);
        ShadowActivity.IntentForResult pick = pickImage();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(1, pick.requestCode & 0xffff);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(png(sharedQr)));
        // Glide loads off the main thread. Each pass sleeps for real so its worker can finish,
        // then idles the looper to run what it posts; 500 passes allow about five seconds.
        for (int wait = 0; wait < 500 && !(scanner.selectedImage.getDrawable() instanceof GlideDrawable); wait++) {
            Thread.sleep(10);
            shadowOf(main.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        assertTrue(scanner.selectedImage.getDrawable() instanceof GlideDrawable);
        assertTrue(scanner.scanButton.isEnabled());
        // The second tap counts only if the button stayed enabled, so the count of 4 below (Ann,
        // Carla and one copy each) shows a single save.
        tap(scanner.scanButton);
        tap(scanner.scanButton);
        assertContactsSavedAndListed();
        try (android.database.Cursor all = app.getContentResolver().query(
                android.provider.ContactsContract.Contacts.CONTENT_URI, null, null, null, null)) {
            assertEquals("saved once", 4, all.getCount());
        }

        shadowOf(app).denyPermissions(WRITE_CONTACTS);
        shadowOf(main).receiveResult(pickImage().intent, Activity.RESULT_OK, new Intent().setData(png(sharedQr)));
        tap(scanner.scanButton);
        assertStatus(R.string.Retry_again, R.color.statusbardanger);
    }

    // A finger's press and release: a disabled button ignores it.
    private static void tap(android.view.View view) {
        // dispatchTouchEvent, unlike performClick, respects a disabled view; the click that the up
        // event posts runs in idle().
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
        }
        idle();
    }

    @Test
    public void imageWithoutCodeOrNoImageAsksToRetry() throws Exception {
        scannerTabAfterSharing(READ_CONTACTS, CAMERA, WRITE_CONTACTS);
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        shadowOf(main).receiveResult(pickImage().intent, Activity.RESULT_OK, new Intent().setData(png(blank)));
        // performClick calls the listener whatever the enabled state, unlike tap().
        scanner.scanButton.performClick();
        assertRetryState();
        assertEquals("Please Select Appropriate Image", ShadowToast.getTextOfLatestToast());

        shadowOf(main).receiveResult(pickImage().intent, Activity.RESULT_CANCELED, null);
        assertEquals("No Image Selected", ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.scanButton.isEnabled());
    }

    private ShadowActivity.IntentForResult pickImage() {
        scanner.uploadFab.performClick();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private Uri png(Bitmap bitmap) throws Exception {
        File file = File.createTempFile("picked", ".png", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality value and is lossless, so the QR's pixels arrive unchanged.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private void assertStatus(int text, int colour) {
        // Idles first so the text and colour the fragment posted are applied before being read.
        idle();
        assertEquals(app.getString(text), scanner.resultText.getText().toString());
        assertEquals(app.getColor(colour), main.getWindow().getStatusBarColor());
    }

    private String row(int position) {
        RecyclerView.ViewHolder row = scanner.contactsList.findViewHolderForAdapterPosition(position);
        // listview_image holds the row's number, so a row reads like "1 Ann Lee".
        return ((TextView) row.itemView.findViewById(R.id.listview_image)).getText() + " "
                + ((TextView) row.itemView.findViewById(R.id.listview_item_short_description)).getText();
    }

    // The scanned copies (contacts 3 and 4) hold every detail of the shared ones (1 and 2).
    private void assertContactsSavedAndListed() throws Exception {
        assertStatus(R.string.Succesfully_Saved_Contact, R.color.statusbarsuccess);
        // Position 0 is the ad with its own view type and rows 1 and 2 are the contacts, so 3
        // items is the ad plus two.
        assertTrue(scanner.contactsList.getAdapter().getItemViewType(0) != scanner.contactsList.getAdapter().getItemViewType(1));
        assertTrue(scanner.items.get(0) instanceof AdView);
        assertEquals("1 Ann Lee", row(1));
        assertEquals("2 Carla Diaz", row(2));
        assertEquals(3, scanner.contactsList.getAdapter().getItemCount());
        ContactDetailsReader reader = new ContactDetailsReader(app);
        // Ids follow insert order: annAndCarla made 1 and 2, the scan made 3 and 4.
        for (String[] copy : new String[][]{{"1", "3"}, {"2", "4"}}) {
            assertEquals(reader.getPhones(copy[0]).toString(), reader.getPhones(copy[1]).toString());
            assertEquals(reader.getEmails(copy[0]).toString(), reader.getEmails(copy[1]).toString());
            assertEquals(reader.getAddresses(copy[0]).toString(), reader.getAddresses(copy[1]).toString());
            assertEquals(reader.getOrganization(copy[0]).toString(), reader.getOrganization(copy[1]).toString());
            assertEquals(reader.getWebsites(copy[0]).toString(), reader.getWebsites(copy[1]).toString());
        }
        assertEquals("Ann Lee", name("3"));
        assertEquals("Carla Diaz", name("4"));
    }

    private String name(String id) {
        try (android.database.Cursor cursor = app.getContentResolver().query(
                android.provider.ContactsContract.Contacts.CONTENT_URI, null,
                "_id = ?", new String[]{id}, null)) {
            // A missing id leaves the cursor empty and getString throws.
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("display_name"));
        }
    }

    private void assertRetryState() {
        assertStatus(R.string.Retry_again, R.color.statusbardanger);
        // After a failed scan, one placeholder row numbered 1 replaces the contacts.
        assertEquals("1 " + app.getString(R.string.No_Contact_Scanned), row(1));
    }
}
