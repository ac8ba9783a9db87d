/*
 * Robolectric tests of the contact tab. They cover picking contacts through
 * ContactsPickerActivity, the READ_CONTACTS request made before the picker opens, the encrypted
 * code built from the picked contacts and its share intent, and the warning shown when too many
 * contacts are picked. Each test marks the launch as not the first, then grants or answers
 * permissions before launching MainActivity.
 */
package com.pelvivia.coders.OneTapContact;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvivia.coders.fasamfas.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactQrFragmentTest extends Support {
    @Test
    public void pickerListsFiltersAndReturnsTickedContacts() {
        notFirstLaunch();
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Contacts are added out of name order, so the first-row check below shows that the picker
        // sorts by name.
        addContact("Carla Diaz");
        addContact("Bob Stone");
        addContact("Ann Lee");
        MainActivity main = launch();
        ContactQrFragment tab = (ContactQrFragment) shown(main);
        tab.qrImageView.performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ContactsPickerActivity.class.getName(), request.intent.getComponent().getClassName());

        ContactsPickerActivity picker = openPicker(request.intent);
        ListView list = picker.findViewById(R.id.lst_contacts_chooser);
        // The picker opens with no filter, so all three contacts are listed.
        assertEquals("Ann Lee", ((Contact) list.getItemAtPosition(0)).name);
        assertEquals(3, list.getCount());
        EditText filter = picker.findViewById(R.id.txt_filter);
        // Only one of the three names contains "bo" once case is ignored.
        filter.setText("bo");
        assertEquals(1, list.getCount());
        assertEquals("Bob Stone", ((Contact) list.getItemAtPosition(0)).name);
        // Clearing the filter brings back all three rows in sorted order, so positions 0 to 2
        // refer to the sorted list.
        filter.setText("");
        // Ticks rows 0 and 1, unticks row 1 again, then ticks row 2. The selection ends as rows 0
        // and 2 in tick order, which the result checks below.
        tick(list, 0);
        tick(list, 1);
        tick(list, 1);
        tick(list, 2);
        picker.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<Contact> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("SelectedContacts");
        assertEquals("Ann Lee", picked.get(0).name);
        assertEquals("Carla Diaz", picked.get(1).name);
        assertEquals(2, picked.size());

        // A fresh picker opened from the floating button, with nothing ticked, must finish with
        // RESULT_CANCELED.
        tab.floatingButton.performClick();
        ContactsPickerActivity nothingTicked = openPicker(shadowOf(main).getNextStartedActivityForResult().intent);
        nothingTicked.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(nothingTicked).getResultCode());
        // Pressing home (up) on the picker must finish it.
        ContactsPickerActivity up = openPicker(request.intent);
        up.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(up.isFinishing());
    }

    private static ContactsPickerActivity openPicker(Intent intent) {
        ContactsPickerActivity picker = Robolectric.buildActivity(ContactsPickerActivity.class, intent).setup().get();
        idle();
        return picker;
    }

    /**
     * getView with a null convertView inflates a new row bound to the adapter's shared selection.
     * performClick toggles the CheckBox and fires its listener, as a tap would.
     */
    private static void tick(ListView list, int position) {
        ((CheckBox) list.getAdapter().getView(position, null, list)).performClick();
    }

    @Test
    public void pickerAsksForReadContactsFirst() {
        notFirstLaunch();
        MainActivity main = launch();
        // Answers the startup permission request with a denial, so the request checked in the loop
        // is the one made by the tab.
        answer(main, PackageManager.PERMISSION_DENIED);
        // First a denial, then a grant, so both outcomes follow the same button press.
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            ((ContactQrFragment) shown(main)).floatingButton.performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
            // Only the low 16 bits are compared, because the support library routes a fragment's
            // request through the activity and adds bits above the fragment's own code.
            assertEquals(2, request.requestCode & 0xffff);
            assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, request.requestedPermissions);
            // Clears earlier starts so that getNextStartedActivity returns what the answer caused.
            shadowOf(main).clearNextStartedActivities();
            answer(main, answer);
            Intent next = shadowOf(main).getNextStartedActivity();
            // A grant opens the picker, while a denial starts MainActivity again and shows a
            // toast.
            assertEquals(answer == PackageManager.PERMISSION_GRANTED ? ContactsPickerActivity.class.getName()
                    : MainActivity.class.getName(), next.getComponent().getClassName());
            if (answer == PackageManager.PERMISSION_DENIED) {
                assertEquals("Permission is denied!", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void pickedContactsBecomeAnEncryptedCodeToShare() throws Exception {
        notFirstLaunch();
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        MainActivity main = launch();
        pick(main, annAndCarla());
        assertEquals(app.getString(R.string.Scan_Above),
                ((TextView) main.findViewById(R.id.textviewqrcode)).getText().toString());
        // Reads the code back from the shown image, decrypts it with the app's key string, and
        // parses the JSON array.
        JSONArray shared = new JSONArray(new AesCipher().decrypt(decode(shownQrImage(main)), app.getString(R.string.liokkey)));
        // Each contact becomes {"Data":[name, phones, emails, addresses, organization, websites]}
        // in that order. The second contact has only an office phone, so its last four objects are
        // empty, as ContactDetailsReader returns when there are no rows. An email whose type is
        // not work lands under "Home".
        assertEquals("[{\"Data\":[{\"Name\":\"Ann Lee\"},{\"MobilePhone\":\"555-0101\",\"HomePhone\":\"555-0102\"},"
                + "{\"Home\":\"ann@example.com\"},{\"address\":\"1 Main St, Springfield\"},"
                + "{\"company\":\"Acme\",\"title\":\"Engineer\"},{\"Website\":\"ann.example.com\"}]},"
                + "{\"Data\":[{\"Name\":\"Carla Diaz\"},{\"OfficePhone\":\"555-0303\"},{},{},{},{}]}]", shared.toString());

        // Clears earlier starts so the chooser is the next started activity.
        shadowOf(main).clearNextStartedActivities();
        // Sharing wraps an ACTION_SEND of a PNG in a chooser. The image goes out as a
        // content-provider URI and is written to the external cache beforehand.
        main.findViewById(R.id.qrcodeshare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals("com.pelvivia.coders.fasamfas.provider", image.getAuthority());
        assertTrue(new File(app.getExternalCacheDir(), "selectedqrcode.png").length() > 0);
    }

    @Test
    public void tooManyContactsForOneCodeWarns() {
        notFirstLaunch();
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ArrayList<Contact> many = new ArrayList<>();
        // 80 contacts with long names must exceed what one code can hold, so the tab shows the
        // lesscontact toast instead.
        for (int i = 0; i < 80; i++) {
            // addContact returns the new contact's id, and the test uses it to build the Contact
            // that it picks.
            many.add(new Contact(addContact("Person number " + i), "Person number " + i));
        }
        pick(launch(), many);
        assertEquals(app.getString(R.string.lesscontact), ShadowToast.getTextOfLatestToast());
    }
}
