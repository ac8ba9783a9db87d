/*
 * Reads contact data from a scanned code, decrypts it, and writes the contacts to the device
 * address book. There are two ways in. The scan button checks permissions and starts the ZXing
 * scanner, whose result reaches onActivityResult. The upload button picks a gallery image, and
 * ScanTask then runs the Play Services barcode detector on it off the main thread. Both paths end
 * in parseScanResult, which calls insertContact once per decoded entry and then rebuilds the list
 * from the shared items list, where banner AdViews are mixed with ContactItem rows. Lifecycle
 * callbacks forward pause, resume and destroy to those banners.
 */
package com.pelvivia.coders.OneTapContact;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.pelvivia.coders.fasamfas.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Locale;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must implement FragmentInteractionListener, or onAttach throws. onCreate also casts the
 * host activity to MainActivity.
 */
public class ScannerFragment extends Fragment {
    LinearLayout scannerLayout;
    LinearLayout resultLayout;
    RecyclerView contactsList;
    MaterialIconView statusIcon;
    ImageView selectedImage;
    TextView resultText;
    Button scanButton;
    FloatingActionButton scanFab;
    FloatingActionButton uploadFab;
    /**
     * Set by insertContact after each batch, so it reflects only the most recent contact's
     * outcome.
     */
    boolean contactsSaved;
    /**
     * Written on the AsyncTask worker thread and read on the main thread in onScanComplete. It
     * starts as false so the unboxing in onScanComplete has a value before any scan has run.
     */
    Boolean imageValid = false;
    /**
     * parseScanResult sets contactCount to the number of decoded entries and resets savedCount to
     * 0. insertContact adds one to savedCount per successful batch, and a value above 0 selects
     * the success status.
     */
    int contactCount = 0, savedCount = 0;
    /**
     * Created in ScanTask.onPreExecute and dismissed in ScanTask.showResult.
     */
    ProgressDialog progressDialog;
    /**
     * Filled from the "param1" and "param2" fragment arguments in onCreate when arguments are
     * present.
     */
    private String argParam1;
    private String argParam2;
    /**
     * Set when an image pick succeeds. Cleared by a cancelled pick or by any ZXing result.
     * ScanTask reports "Failed to process" while it is null.
     */
    private Uri imageUri;
    /**
     * Request code for the runtime request the scan button makes for both CAMERA and
     * WRITE_CONTACTS together.
     */
    private int permissionRequestCamera = 1;
    /**
     * Handled in onRequestPermissionsResult the same way as the camera code.
     */
    private int permissionRequestContacts = 2;
    /**
     * Built in onCreate for QR and Data Matrix codes. ScanTask uses it on its worker thread.
     */
    private BarcodeDetector barcodeDetector;
    /**
     * Holds ContactItem rows and AdView banners in display order and is handed to
     * MixedListAdapter. The lifecycle callbacks walk it to reach the banners.
     */
    ArrayList<Object> items = new ArrayList<>();
    private FragmentInteractionListener listener;
    /**
     * Raw text of the first barcode found in a picked image. A failed detection leaves the old
     * value in place, but onScanComplete reads it only when imageValid is true.
     */
    String scannedValue = null;

    /**
     * Decodes the picked image and runs barcode detection in doInBackground. The pre- and
     * post-execute steps run on the main thread around it, showing a blocking progress dialog and
     * then the result.
     */
    private class ScanTask extends AsyncTask<String, String, String> {

        /**
         * Status message chosen by scanImage and read back in onPostExecute.
         */
        private String decodedText;

        @Override
        protected void onProgressUpdate(String... values) {
            // updateProgress has an empty body, so published progress leaves the dialog text as
            // set in onPreExecute.
            updateProgress(values);
        }

        @Override
        protected void onPostExecute( String s) {
            // Ignores its argument and uses the decodedText field, which holds the same string
            // that scanImage returned.
            showResult(decodedText);
        }

        @Override
        protected void onPreExecute() {
            // Made non-cancelable so the dialog stays up until showResult dismisses it after the
            // result has been handled.
            progressDialog = ProgressDialog.show(getActivity(), "Please Wait" ,"Scanning in progress");
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String[] objects )  {
            // The string arguments are passed through, but scanImage does not read them.
            return scanImage(objects);
        }

        /**
         * Sets scannedValue, imageValid and decodedText for the main-thread steps to read after
         * the AsyncTask hands back control.
         */
        protected String scanImage(String[] objects) {

            publishProgress("Sleeping...");
            // A null URI means no image is currently picked.
            if(imageUri != null){
                try {
                    // Loads a downsampled bitmap so that large photos are not decoded at full
                    // size.
                    Bitmap image = decodeImage(imageUri);

                    Frame frame = new Frame.Builder().setBitmap(image).build();
                    // detect returns a SparseArray. valueAt(0) takes the first entry, so any
                    // further codes in the same image are ignored.
                    SparseArray<Barcode> barcodes = barcodeDetector.detect(frame);

                    if (barcodes.size() > 0) {
                        Barcode thisCode = barcodes.valueAt(0);
                        scannedValue = thisCode.rawValue;
                        imageValid = true;
                    } else {
                        imageValid = false;
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    imageValid = false;
                }catch (Exception e) {
                    e.printStackTrace();
                    imageValid = false;

                }

                // The message is picked from imageValid alone. onScanComplete also branches on
                // imageValid, not on this text.
                decodedText = (imageValid)? "Saved Successfully" : "Please Select Appropriate Image";

            }else{
                decodedText = "Failed to process";
            }
            return decodedText;
        }

        protected void updateProgress(String[] objects) {
        }

        /**
         * onScanComplete runs before the dialog is dismissed. Decryption, JSON parsing and contact
         * inserts therefore happen on the main thread while the dialog is still shown.
         */
        protected void showResult(String result) {
            onScanComplete(decodedText);
            progressDialog.dismiss();
        }

    }

    /**
     * Public entry point that resolves the URI through this fragment's context.
     */
    public Bitmap decodeImage(Uri path) throws IOException {

        return decodeSampledBitmap( getContext(), path);

    }

    /**
     * Two-pass decode. The first pass reads only the dimensions, and the second decodes pixels at
     * the computed sample size. Each pass opens its own stream because the first pass consumes its
     * stream.
     */
    private Bitmap decodeSampledBitmap(Context context, Uri path) throws IOException {
        final int REQUIRED_SIZE = 600;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(path)) {
            BitmapFactory.decodeStream(in, null, o);
        }

        // Scale down by the smaller ratio of the image size to the required size.
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        // Example with a 3000x2000 image: 3000/600 = 5 and 2000/600 = 3, so scale is 3.
        // BitmapFactory rounds inSampleSize down to a power of two, which gives 1500x1000. An
        // image under 600 on either side gives 0, which BitmapFactory treats as 1, meaning full
        // size.
        int scale = Math.min(width_tmp / REQUIRED_SIZE, height_tmp / REQUIRED_SIZE);


        o.inJustDecodeBounds = false;
        o.inSampleSize = scale;


        // A new stream is needed because the bounds pass already read the first one.
        try (InputStream in = context.getContentResolver().openInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, o);
        }
    }

    /**
     * Switches from the picker layout to the result layout. A valid image is decrypted and parsed.
     * An invalid one gets the same retry state that a cancelled live scan gets. The scanValue
     * argument is not read.
     */
    private void onScanComplete(String scanValue){
        scannerLayout.setVisibility(View.INVISIBLE);
        resultLayout.setVisibility(View.VISIBLE);
        if(imageValid){
            parseScanResult(scannedValue);
        }else{
            Toast.makeText(getContext(), "Please Select Appropriate Image", Toast.LENGTH_LONG).show();
            items.clear();
            // A single placeholder row labelled "1" stands in for the contact list.
            items.add(new ContactItem(getResources().getString(R.string.No_Contact_Scanned), Integer.toString(1)));
            setStatus(getResources().getString(R.string.Retry_again), R.color.statusbardanger,  MaterialDrawableBuilder.IconValue.ACCOUNT_ALERT,R.drawable.ic_cameraparty);
            // Rebuilds the adapter, which also inserts and loads banners around the placeholder.
            refreshView();

        }

    }

    /**
     * Called by {@link #refreshList()}
     *
     * Places a new banner ad at every 8th position in the items list.
     */
    private void addAdBanners() {
        // The bound is checked against the list as it grows. With 3 contacts: a banner goes in at
        // 0, the size becomes 4, and i=8 stops the loop. With 8 contacts: a banner at 0 makes the
        // size 9, a banner at 8 makes it 10, and i=16 stops, leaving rows 1-7 between the two
        // banners.
        for (int i = 0; i <= items.size(); i += 8) {
            AdView adView = new AdView(getContext());
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getResources().getString(R.string.banner));
            items.add(i, adView);
        }
    }

    /**
     * Called by {@link #refreshList()}
     *
     * Loads the banner ads one after another, starting with the first one in the items list.
     */
    private void loadAds() {
        // Index 0 is where addAdBanners placed the first banner.
        loadBannerAd(0);
    }

    /**
     * Loads the banner at index, then continues from its listener to index + 8. The stride must
     * match the spacing used by addAdBanners, because a non-AdView at any visited index throws
     * ClassCastException. The chain ends once the index passes the end of items.
     */
    private void loadBannerAd(final int index) {

        if (index >= items.size()) {
            return;
        }

        final Object item = items.get(index);
        if (!(item instanceof AdView)) {
            throw new ClassCastException("Expected item at index " + index + " to be a banner ad ad.");
        }

        final AdView adView = (AdView) item;

        // Set an AdListener on the AdView to wait for the previous banner ad
        // to finish loading before loading the next ad in the items list.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The previous banner ad loaded successfully, call this method again to
                // load the next ad in the items list.
                super.onAdLoaded();
                // Requests are chained through the callback, so only one banner request is in
                // flight at a time.
                loadBannerAd(index + 8);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The previous banner ad failed to load. Call this method again to load
                // the next ad in the items list.
                Log.e("MainActivity", "The previous banner ad failed to load. Attempting to"
                        + " load the next banner ad in the items list.");
                // A failed banner still advances the chain, so later banners are still requested.
                loadBannerAd(index + 8);
            }
        });

        // Load the banner ad.
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Looks up the views, leaves the scan button disabled, and wires the three buttons. State set
     * up here is read later by onActivityResult and ScanTask.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_scanner, container, false);

        selectedImage = (ImageView) v.findViewById(R.id.selectedimageforupload);

        scannerLayout =(LinearLayout)v.findViewById(R.id.scannerlinear);

        resultLayout =(LinearLayout)v.findViewById(R.id.linearresult);

        scanButton =(Button) v.findViewById(R.id.buttonscanimage);

        // Stays disabled until onActivityResult receives a picked image, and again once that
        // image is scanned, so it is saved once.
        scanButton.setEnabled(false);

        contactsList = (RecyclerView) v.findViewById(R.id.savedcontacts);
        // Without a layout manager the RecyclerView lays out no rows.
        contactsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Tells the RecyclerView that its own size does not depend on the adapter contents, so
        // content changes skip a full re-measure.
        contactsList.setHasFixedSize(true);

        statusIcon = (MaterialIconView) v.findViewById(R.id.micon);
        resultText = (TextView) v.findViewById(R.id.scannedresult);

        final DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        contactsList.addItemDecoration(itemDecoration);

        scanFab  = (FloatingActionButton) v.findViewById(R.id.fabscan);

        scanFab.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when
                // both permissions are granted. One denial gives -1 and two give -2, and either
                // leads to the request branch.
                int hasCamAndContactPermission = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) +
                        ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_CONTACTS) ;
                if (hasCamAndContactPermission != PackageManager.PERMISSION_GRANTED) {
                    // The fragment's own requestPermissions is used so the answer arrives in this
                    // fragment's onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_CONTACTS}, permissionRequestCamera);
                } else {
                    // Both permissions are already held, so the scanner starts at once.
                    startBarcodeScan();
                    }
            }


        });

        uploadFab = (FloatingActionButton) v.findViewById(R.id.facupload);
        uploadFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((AppCompatActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(getResources().getColor(R.color.colorPrimary)));
                getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
                // Brings back the picker layout while the picker is open.
                scannerLayout.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.INVISIBLE);
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                        photoPickerIntent.setType("image/*");
                        // Request code 1 is the literal that onActivityResult checks to tell a
                        // picked image from a ZXing result.
                        startActivityForResult(photoPickerIntent, 1);
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disabling before launching stops repeated taps from starting a second task on
                // the same image. The button is enabled again only by a new successful pick.
                scanButton.setEnabled(false);
                // The "10" argument is not read by scanImage.
                new ScanTask().execute("10");
            }
        });

        return v;

    }

    /**
     * Request code 1 means an image pick. Any other code is first offered to the ZXing parser.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if(requestCode != 1) {
            // parseActivityResult returns null when the request code is not ZXing's own.
            IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, result);
            if (scanningResult != null) {
                // A ZXing result discards any pending picked image and disables the scan button,
                // so stale image state does not carry over.
                items.clear();
                imageUri = null;
                selectedImage.setImageResource(R.drawable.ic_file_find);
                scanButton.setEnabled(false);
                // Contents are null when the scanner was cancelled or returned no code. This leads
                // to the single-row retry state.
                if (scanningResult.getContents() == null) {
                    items.add(new ContactItem(getResources().getString(R.string.No_Contact_Scanned), Integer.toString(1)));
                    setStatus(getResources().getString(R.string.Retry_again), R.color.statusbardanger, MaterialDrawableBuilder.IconValue.ACCOUNT_ALERT, R.drawable.ic_cameraparty);
                    refreshView();
                } else {

                    items.clear();
                    // The raw text comes from the returned intent's SCAN_RESULT extra.
                    parseScanResult(result.getStringExtra("SCAN_RESULT"));
                }
                scannerLayout.setVisibility(View.INVISIBLE);
                resultLayout.setVisibility(View.VISIBLE);
            }else {
                super.onActivityResult(requestCode, resultCode, result);
            }
            }else{
            // A successful pick stores the URI, shows a preview and enables scanning. The decode
            // itself waits for the scan button.
            if (resultCode == Activity.RESULT_OK ) {
                imageUri = result.getData();
                items.clear();
                // Glide loads the preview asynchronously into the image view.
                com.bumptech.glide.Glide.with(getContext()).load(imageUri).into(selectedImage);
                scanButton.setEnabled(true);
            }else{
                // A cancelled pick resets the preview and disables the scan button so ScanTask
                // cannot run without a URI.
                items.clear();
                Toast.makeText(getContext(), "No Image Selected", Toast.LENGTH_LONG).show();
                imageUri = null;
                selectedImage.setImageResource(R.drawable.ic_file_find);
                scanButton.setEnabled(false);
            }
        }
    }
    /**
     * Builds one batch. Operation 0 inserts the raw contact, and each non-null field adds a data
     * row that back-references operation 0 for its RAW_CONTACT_ID. applyBatch then applies them
     * together. The ContactItem row, labelled index + 1 (for example "1" for index 0), is added
     * before the batch runs. Example: a name and a mobile number give three operations.
     */
    public void insertContact(int index, String Name,String HomePhone, String OfficePhone, String MobilePhone, String OtherPhone, String WorkEmail, String HomeEmail,String Company,String Title,String Website,String address, String Note ) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        Log.d("Liokinsert",String.valueOf(Name));
        items.add(new ContactItem(Name, Integer.toString(index + 1)));
        //------------------------------------------------------ Names


        ops.add(ContentProviderOperation.newInsert(
                ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        // Null fields are skipped, so an entry with only a phone number still creates a raw
        // contact, without a name row.
        if(Name !=null){
            ops.add(

                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, Name)
                            .build());
        }                                                                                                    //------------------------------------------------------ Mobile Number

        // Each phone field maps to its own phone TYPE: mobile, home, work or other.
        if(MobilePhone!=null){
            ops.add(ContentProviderOperation.
                    newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                            0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, MobilePhone)
                    .build());

        }

        if(HomePhone!=null){

            ops.add(ContentProviderOperation.
                    newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                            0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, HomePhone)
                    .build());
        }
        if(OfficePhone!=null){
            ops.add(ContentProviderOperation.
                    newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                            0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, OfficePhone)
                    .build());
        }

        if(OtherPhone!=null){

            ops.add(ContentProviderOperation.
                    newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                            0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_OTHER)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, OtherPhone )
                    .build());
        }

        //------------------------------------------------------ Email
        if(HomeEmail!=null){

            // The "Home" and "Work" JSON keys become home and work email rows.
            ops.add(ContentProviderOperation.
                    newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, HomeEmail)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME)
                    .build());
        }
        if(WorkEmail!=null){
            ops.add(ContentProviderOperation.
                    newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, WorkEmail)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .build());
        }

        //------------------------------------------------------ Address
        if(address!=null){
            // The address is stored as a single formatted postal string with the home type.
            ops.add(ContentProviderOperation.
                    newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, address)
                    .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME)
                    .build());
        }
        //------------------------------------------------------ Website
        if(Website!=null){
            ops.add(ContentProviderOperation.
                    newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Website.URL, Website)
                    .withValue(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE)
                    .build());
        }
        //------------------------------------------------------ Company and Job
        if((Company!=null)&&(Title != null )){
            // Written only when both company and title are non-null. A company without a title, or
            // the reverse, adds no organization row.
            ops.add(ContentProviderOperation.
                    newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, Company)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)

                    .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, Title)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                    .build());
        }
        try
        {
            // Any exception from the batch is caught. savedCount rises only when the batch
            // succeeds, and this decides which status parseScanResult shows.
            getActivity().getApplicationContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            contactsSaved = true;
            savedCount++;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // The exception message is shown to the user, and processing continues with the next
            // entry.
            Toast.makeText(getContext(), "Exception: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            contactsSaved = false;
        }

    }

    /**
     * Only grantResults[0] decides the outcome. For the scan button's request this is the CAMERA
     * entry, the first in the requested array.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if(requestCode == permissionRequestCamera){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                startBarcodeScan();
                Toast.makeText(getContext(), "Permission granted successfully", Toast.LENGTH_SHORT).show();
            }
            else {
                // The denied case is also passed to the superclass before the toast.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                Toast.makeText(getContext(), "Permission is denied!", Toast.LENGTH_SHORT).show();
            }
        }
        // Handled the same way as the camera request code, starting the scanner when the first
        // result is granted.
        if(requestCode == permissionRequestContacts){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                startBarcodeScan();
                Toast.makeText(getContext(), "Permission granted successfully", Toast.LENGTH_SHORT).show();
            }
            else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                Toast.makeText(getContext(), "Permission is denied!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fails fast with a RuntimeException when the host does not implement
     * FragmentInteractionListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentInteractionListener) {
            listener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    /**
     * Reads the arguments, sets the title through MainActivity, locks orientation, builds the
     * detector and applies the saved language, in that order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argParam1 = getArguments().getString("param1");
            argParam2 = getArguments().getString("param2");
        }

        ((MainActivity)getActivity()).setActionBarTitle(getResources().getString(R.string.Scan_Result));

        // Locks the host activity to portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        // The formats are OR-ed into one bitmask, so the detector reports QR and Data Matrix codes
        // and nothing else.
        barcodeDetector = new BarcodeDetector.Builder(getContext()).setBarcodeFormats(Barcode.QR_CODE | Barcode.DATA_MATRIX).build();

        // May detach and re-attach this fragment when the stored language differs from the default
        // locale.
        applyLanguage();






        }

    /**
     * status is a color resource ID. It tints the action bar, the status bar and the icon
     * together, so success and failure states differ by color as well as by text.
     */
    public void setStatus(String message, int status, MaterialDrawableBuilder.IconValue icon, int imageId) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(getResources().getColor(status)));
        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), status));
        statusIcon.setIcon(icon);
        statusIcon.setColor(getResources().getColor(status));

        resultText.setText(message);
        // The icon is drawn at 75 dp.
        statusIcon.setSizeDp(75);


    }

    /**
     * forSupportFragment routes the scanner result to this fragment's onActivityResult rather than
     * the activity's.
     */
    public void startBarcodeScan(){
        IntentIntegrator scanIntegrator = IntentIntegrator.forSupportFragment(this);
        scanIntegrator.setPrompt("Scan a barcode");
        scanIntegrator.initiateScan();
    }

    /**
     * Banners must be inserted before loadAds walks items and before the adapter is built, so that
     * both see the final positions.
     */
    public void refreshList(){
        addAdBanners();
        loadAds();
        MixedListAdapter adapter = new MixedListAdapter(getContext(), items, 10);
        contactsList.setAdapter(adapter);
        }
    /**
     * Delegates to refreshList.
     */
    public void refreshView(){
        refreshList();

    }

    /**
     * The payload must decrypt to a JSON array of objects. Each object holds a "Data" array, and
     * its field objects carry keys such as Name, Work, Home and MobilePhone. Text without "Data"
     * only shows a toast. Text that does not decrypt shows the retry state. An IO failure is only
     * logged, so the screen keeps its previous state.
     */
    public void parseScanResult(String result){
        // Decrypts the scanned text with the key string resource, then parses the plain text as
        // JSON.
        AesCipher aesCipher= new AesCipher();
        try {

            String decryptedString = aesCipher.decrypt(result, getString(R.string.liokkey));

            // A plain substring test, so any decrypted text containing "Data" anywhere goes on to
            // JSON parsing.
            if(decryptedString.contains("Data")){

                JSONArray allVcardsJArray = new JSONArray(decryptedString);
                contactCount = allVcardsJArray.length();
                // Resetting here makes the success check count only contacts saved from this scan.
                savedCount = 0;



                    // One insertContact call per entry in the array.
                    for(int i = 0; i < allVcardsJArray.length();i++){


                    JSONObject vcardJObject = allVcardsJArray.getJSONObject(i);
                    JSONArray dataJArray = vcardJObject.getJSONArray("Data");
                    // The fields are reset for each entry so that values from one contact do not
                    // carry into the next.
                    String name = null, company = null, title = null, address = null , website = null, workEmail = null,
                            homeEmail = null, homePhone = null, officePhone = null, mobilePhone = null, otherPhone = null;

                    for(int j = 0; j< dataJArray.length();j++){

                            JSONObject fieldJObject = dataJArray.getJSONObject(j);
                            if(fieldJObject.names()!=null){
                                // The same has() checks run once per key, so an object with two
                                // keys is read twice with the same outcome. A later object in Data
                                // overrides an earlier one with the same key. Example:
                                // [{"Name":"A"},{"MobilePhone":"1"}] gives name A and mobile 1.
                                for(int k = 0; k< fieldJObject.names().length();k++){
                                        String key = fieldJObject.names().getString(k);
                                        // Empty key names are skipped.
                                        if (key.length() > 0) {
                                            Log.v("LIOKTEST", "key = " + fieldJObject.names().getString(k) + " value = " + fieldJObject.get(fieldJObject.names().getString(k)));
                                            if(fieldJObject.has("Name")) name = fieldJObject.getString("Name");
                                            if(fieldJObject.has("Work")) workEmail = fieldJObject.getString("Work");
                                            if(fieldJObject.has("Home")) homeEmail = fieldJObject.getString("Home");
                                            if(fieldJObject.has("HomePhone")) homePhone = fieldJObject.getString("HomePhone");
                                            if(fieldJObject.has("MobilePhone")) mobilePhone = fieldJObject.getString("MobilePhone");
                                            if(fieldJObject.has("OfficePhone")) officePhone = fieldJObject.getString("OfficePhone");
                                            if(fieldJObject.has("OtherPhone")) otherPhone = fieldJObject.getString("OtherPhone");
                                            if(fieldJObject.has("address")) address = fieldJObject.getString("address");
                                            if(fieldJObject.has("company")) company = fieldJObject.getString("company");
                                            if(fieldJObject.has("title")) title = fieldJObject.getString("title");
                                            if(fieldJObject.has("Website")) website = fieldJObject.getString("Website");
                                            }
                                    }}
                    }
                    // Creates the Android contact on the device
                    insertContact (i, name, homePhone, officePhone, mobilePhone,otherPhone,workEmail,homeEmail,company,title,website,address,"");

                  }
                // Success is shown only when at least one contact was saved.
                if (savedCount > 0)
                    setStatus(getResources().getString(R.string.Succesfully_Saved_Contact), R.color.statusbarsuccess, MaterialDrawableBuilder.IconValue.ACCOUNT_CHECK, R.drawable.ic_camera);
                else
                    setStatus(getResources().getString(R.string.Retry_again), R.color.statusbardanger,  MaterialDrawableBuilder.IconValue.ACCOUNT_ALERT,R.drawable.ic_cameraparty);
                // The list and ad banners are rebuilt once, after every entry has been inserted.
                refreshView();

                }else{
                // Text without "Data" shows only a toast and leaves the list and status as they
                // were.
                Toast.makeText(getContext(), "Failed", Toast.LENGTH_LONG).show();

               }
        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            // A JSON error skips the status and list refresh. Entries inserted before the failing
            // one stay saved in the address book.
            e.printStackTrace();
            Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();

        } catch (IllegalArgumentException | GeneralSecurityException e ){
            // These failures lead to the same single-row retry state as an unreadable image.
            e.printStackTrace();
            Toast.makeText(getContext(), "Please Select Appropriate Image", Toast.LENGTH_LONG).show();
            items.clear();
            items.add(new ContactItem(getResources().getString(R.string.No_Contact_Scanned), Integer.toString(1)));
            setStatus(getResources().getString(R.string.Retry_again), R.color.statusbardanger,  MaterialDrawableBuilder.IconValue.ACCOUNT_ALERT,R.drawable.ic_cameraparty);
            refreshView();

        }

    }
    /**
     * Does nothing when the language key is absent or when the stored language equals the default
     * locale. Otherwise it updates the resource configuration and re-attaches this fragment.
     */
    public void applyLanguage(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        if(preferences.contains(getString(R.string.pref_key_language))) {
            String language = preferences.getString(getString(R.string.pref_key_language), "");

            // The stored string is used directly as the language code.
            Locale locale = new Locale(language);
            if (!locale.equals(Locale.getDefault())) {

                Resources resource = getResources();

                Configuration configuration = resource.getConfiguration();
                configuration.locale = locale;
                resource.updateConfiguration(configuration, resource.getDisplayMetrics());

                // Re-attach the fragment so it is redrawn with the new locale
                getFragmentManager().beginTransaction()
                        .detach(this)
                        .attach(this)
                        .commit();
            }
        }

    }

    @Override
    public void onDetach() {
        // The listener reference is dropped so that the detached activity is not held.
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        // Every banner in items is resumed before the fragment's own resume work.
        for (Object item : items) {
            if (item instanceof AdView) {
                ((AdView) item).resume();
            }
        }
        super.onResume();
    }


    @Override
    public void onPause() {
        // Banners are paused before the superclass pause, matching the order used in onResume.
        for (Object item : items) {
            if (item instanceof AdView) {
                ((AdView) item).pause();
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Each banner is destroyed with the fragment.
        for (Object item : items) {
            if (item instanceof AdView) {
                ((AdView) item).destroy();
            }
        }
        super.onDestroy();
    }
    /**
     * Declares no methods, so onAttach uses it only as a check on the host type.
     */
    public interface FragmentInteractionListener {
    }

}
