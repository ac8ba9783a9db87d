/*
 * Lets the user choose contacts, packs their details into a JSON array, encrypts that array with
 * AesCipher using a key from string resources, and shows the ciphertext as a QR code that can be
 * shared as a PNG. Tapping the floating button or the QR image checks the contacts permission,
 * then either asks for it (and continues in onRequestPermissionsResult) or goes straight to
 * launchContactPicker. The picker's answer arrives in onActivityResult, which builds the JSON with
 * ContactDetailsReader, encrypts it and renders it with QrCodeGenerator into qrImageView. The
 * share button captures whatever qrImageView currently shows. onCreate applies the saved language
 * and styles the host's action bar, so the host must be a MainActivity that implements
 * FragmentInteractionListener.
 */
package com.pelvivia.coders.OneTapContact;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactQrFragment extends Fragment {
    /**
     * onActivityResult checks this code so that results from other activities are ignored.
     */
    final int pickContactRequestCode = 1000;
    MaterialIconView qrImageView;
    TextView qrTextView;
    MaterialIconView shareButton;
    FloatingActionButton floatingButton;
    /**
     * Set in onAttach and cleared in onDetach.
     */
    private FragmentInteractionListener listener;
    private String mParam1;
    private String mParam2;
    /**
     * onRequestPermissionsResult checks this code so that it reacts only to its own request.
     */
    private int permissionRequestCode = 2;

    public ContactQrFragment() {
    }

    // Draws the view over its background (or white) into a new bitmap.
    private Bitmap captureView(View v) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw. Drawing the background first keeps transparent parts of the view from staying
        // transparent in the PNG.
        Bitmap screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(screenshot);
        Drawable bgDrawable = v.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(c);
        else
            c.drawColor(Color.WHITE);
        v.draw(c);
        return screenshot;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is not attached to the container, because the fragment manager adds
        // the returned view itself.
        View view = inflater.inflate(com.pelvivia.coders.fasamfas.R.layout.fragment_select_contact, container, false);
        qrImageView = (MaterialIconView) view.findViewById(com.pelvivia.coders.fasamfas.R.id.scencryptedQrcode);
        qrTextView = (TextView) view.findViewById(com.pelvivia.coders.fasamfas.R.id.textviewqrcode);
        shareButton = (MaterialIconView) view.findViewById(com.pelvivia.coders.fasamfas.R.id.qrcodeshare);
        floatingButton = (FloatingActionButton) view.findViewById(com.pelvivia.coders.fasamfas.R.id.sfab);
        // The floating button and the QR image start the same flow. Without READ_CONTACTS the code
        // asks for it and the picker opens later from onRequestPermissionsResult; with the
        // permission it opens the picker at once.
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    // The fragment's own requestPermissions is used so that the answer is
                    // delivered to this fragment's onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, permissionRequestCode);
                } else {
                    launchContactPicker();
                }
            }
        });
        qrImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, permissionRequestCode);
                } else {
                    launchContactPicker();
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any contacts are picked, this captures the placeholder icon rather than a
                // QR code.
                Bitmap bitmap = captureView(qrImageView);
                try {
                    // Because the file name is fixed, each share overwrites the previous image in
                    // the external cache directory.
                    File file = new File(getContext().getExternalCacheDir(), "selectedqrcode.png");
                    FileOutputStream fOut = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                    fOut.close();
                    file.setReadable(true, false);
                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // The authority is the package name plus ".provider" and must match a
                    // FileProvider declared by the app whose paths cover this directory. Otherwise
                    // getUriForFile throws, and the catch below shows a toast and logs the error.
                    Uri photoURI = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", file);
                    // Lets the receiving app read the content URI without storage permissions.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, photoURI);
                    intent.putExtra(Intent.EXTRA_TEXT, "\nDownload this app & save time while saving contact\n" + "https://play.google.com/store/apps/details?id=com.example.qrcontacts \n\n");
                    intent.setType("image/png");
                    startActivity(Intent.createChooser(intent, "Share image via"));

                } catch (Exception e) {
                    Toast.makeText(getContext(), "jf", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    // Collects the picked contacts' details as JSON, encrypts them and shows the result as a QR code.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or any other request code leaves the current QR code unchanged.
        if (requestCode == pickContactRequestCode && resultCode == Activity.RESULT_OK) {
            ArrayList<Contact> contactArrayList = data.getParcelableArrayListExtra("SelectedContacts");
            JSONArray mainarray = new JSONArray();

            // Each contact becomes {"Data": [{"Name": name}, phones, emails, addresses,
            // organization, websites]}. After the name, each part is identified by its position in
            // the array, not by a key, so this order must stay the same.
            for (int i = 0; i < contactArrayList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonarray = new JSONArray();
                ContactDetailsReader contactDetailsReader = new ContactDetailsReader(getContext());
                try {
                    JSONObject object = new JSONObject();
                    object.put("Name", contactArrayList.get(i).name);
                    jsonarray.put(object);

                    jsonarray.put(contactDetailsReader.getPhones(contactArrayList.get(i).id));
                    jsonarray.put(contactDetailsReader.getEmails(contactArrayList.get(i).id));
                    jsonarray.put(contactDetailsReader.getAddresses(contactArrayList.get(i).id));
                    jsonarray.put(contactDetailsReader.getOrganization(contactArrayList.get(i).id));
                    jsonarray.put(contactDetailsReader.getWebsites(contactArrayList.get(i).id));

                    jsonObject.put("Data", jsonarray);
                    mainarray.put(jsonObject);

                    Log.d("testing", mainarray.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();
                }
            }
            // Each encryption failure below is only logged, and the QR step still runs with this
            // initial value.
            String encryptedData = "";
            AesCipher aesCipher = new AesCipher();
            try {

                // The resource key is zero-padded or truncated to 16 bytes inside AesCipher, and
                // the QR code carries the Base64 text, line breaks included.
                encryptedData = aesCipher.encrypt(mainarray.toString(), getResources().getString(com.pelvivia.coders.fasamfas.R.string.liokkey));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }

            QrCodeGenerator qrCodeGenerator = new QrCodeGenerator();
            Bitmap bitmap = null;
            try {
                // A QR code holds a limited amount of text, so choosing many contacts can make
                // encode throw. That leaves bitmap null and leads to the toast in the else branch.
                bitmap = qrCodeGenerator.encode(encryptedData, BarcodeFormat.QR_CODE, 1000, 1000);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                // The current image resource is cleared first so that the bitmap replaces the
                // placeholder icon.
                qrImageView.setImageResource(0);
                qrImageView.setImageBitmap(bitmap);
                qrTextView.setText(getResources().getString(com.pelvivia.coders.fasamfas.R.string.Scan_Above));
            } else {
                Toast.makeText(getContext(), getResources().getString(com.pelvivia.coders.fasamfas.R.string.lesscontact), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // An empty grantResults, which happens when the request is interrupted, is handled like a
        // denial.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                launchContactPicker();

            } else {

                // On denial the user is sent to MainActivity and a toast is shown.
                startActivity(new Intent(getContext(), MainActivity.class));
                Toast.makeText(getContext(), "Permission is denied!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails as soon as it attaches.
        if (context instanceof FragmentInteractionListener) {
            listener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional, and both values stay null when none are supplied.
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
        // Runs before the title string is read, so the title is taken from resources already
        // switched to the saved language.
        updateLocale();
        ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(com.pelvivia.coders.fasamfas.R.string.Select_Contact));
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(com.pelvivia.coders.fasamfas.R.color.colorPrimary)));

        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), com.pelvivia.coders.fasamfas.R.color.colorPrimaryDark));
    }

    public void launchContactPicker() {
        // The picker's result comes back to onActivityResult with pickContactRequestCode.
        startActivityForResult(new Intent(getContext(), ContactsPickerActivity.class), pickContactRequestCode);

    }

    // Applies the language saved in preferences and re-attaches the fragment when it differs from the current one.
    public void updateLocale() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (sharedPreferences.contains(getString(com.pelvivia.coders.fasamfas.R.string.pref_key_language))) {
            String languageString = sharedPreferences.getString(getString(com.pelvivia.coders.fasamfas.R.string.pref_key_language), "");
            Locale locale = new Locale(languageString);
            Locale currentLocale = Locale.getDefault();
            if (!locale.equals(currentLocale)) {
                Resources res = getResources();
                Configuration conf = res.getConfiguration();
                conf.locale = locale;
                res.updateConfiguration(conf, res.getDisplayMetrics());
                // Detaching and re-attaching the fragment rebuilds its view, so the layout is
                // inflated again with the updated configuration.
                getFragmentManager().beginTransaction().detach(ContactQrFragment.this).attach(ContactQrFragment.this).commit();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops the fragment from holding the host after it detaches.
        listener = null;
    }

    public interface FragmentInteractionListener {
    }
}
