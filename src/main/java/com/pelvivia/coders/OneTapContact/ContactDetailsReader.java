/*
 * Looks up one contact's rows of a single data kind in the contacts provider and turns them into a
 * JSON object. Every public getter goes through query, which picks rows by contact id and MIME
 * type. read then maps columns to keys by position, while readByType picks each row's key from its
 * type code. Each call opens and closes its own cursor, and nothing is shared between calls except
 * the Context used to reach the ContentResolver.
 */
package com.pelvivia.coders.OneTapContact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one contact's details from the contacts provider, each kind as a JSON object keyed as
 * ScannerFragment.parseScanResult reads them; empty where the contact has none.
 */
public class ContactDetailsReader {
    private final Context context;

    public ContactDetailsReader(Context context) {
        this.context = context;
    }

    /**
     * Binds the id and MIME type as arguments rather than splicing them into the selection, and
     * lets the provider choose the row order.
     */
    private Cursor query(String contactId, String mimeType, String... columns) {
        return context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, columns,
                ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                new String[]{contactId, mimeType}, null);
    }

    // Puts each column of the contact's rows of this kind under the key of the same index.
    private JSONObject read(String contactId, String mimeType, String[] keys, String... columns) throws JSONException {
        JSONObject details = new JSONObject();
        Cursor cursor = query(contactId, mimeType, columns);
        // A contact with several rows of this kind keeps only the last row's value for each key,
        // because put replaces an earlier one. A null column is skipped, so its key stays absent:
        // an organization with a company but no title gives only "company".
        while (cursor.moveToNext()) {
            for (int i = 0; i < keys.length; i++) {
                if (!cursor.isNull(i)) {
                    details.put(keys[i], cursor.getString(i));
                }
            }
        }
        cursor.close();
        return details;
    }

    // Puts each value under the key of its type; keys holds one more key than types, for any other type.
    private JSONObject readByType(String contactId, String mimeType, String valueColumn, String typeColumn,
                                  int[] types, String[] keys) throws JSONException {
        JSONObject details = new JSONObject();
        Cursor cursor = query(contactId, mimeType, valueColumn, typeColumn);
        // Column 0 is the value and column 1 the type, following the order passed to query.
        while (cursor.moveToNext()) {
            int k = 0;
            // A linear search that stops at the first matching type. When nothing matches, k ends
            // at types.length, which selects the spare last key: an email of home type is not
            // TYPE_WORK, so k is 1 and the key is "Home". A phone of other type gives k 3 and
            // "OtherPhone".
            while (k < types.length && types[k] != cursor.getInt(1)) {
                k++;
            }
            // Two rows of the same type collapse into one key, and the later row wins.
            details.put(keys[k], cursor.getString(0));
        }
        cursor.close();
        return details;
    }

    /**
     * Covers mobile, home and work numbers; any other phone type is filed under "OtherPhone".
     */
    public JSONObject getPhones(String contactId) throws JSONException {
        return readByType(contactId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, Phone.TYPE,
                new int[]{Phone.TYPE_MOBILE, Phone.TYPE_HOME, Phone.TYPE_WORK},
                new String[]{"MobilePhone", "HomePhone", "OfficePhone", "OtherPhone"});
    }

    public JSONObject getEmails(String contactId) throws JSONException {
        return readByType(contactId, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, Email.TYPE,
                new int[]{Email.TYPE_WORK}, new String[]{"Work", "Home"});
    }

    public JSONObject getAddresses(String contactId) throws JSONException {
        return read(contactId, StructuredPostal.CONTENT_ITEM_TYPE, new String[]{"address"},
                StructuredPostal.FORMATTED_ADDRESS);
    }

    public JSONObject getOrganization(String contactId) throws JSONException {
        return read(contactId, Organization.CONTENT_ITEM_TYPE, new String[]{"company", "title"},
                Organization.COMPANY, Organization.TITLE);
    }

    public JSONObject getWebsites(String contactId) throws JSONException {
        return read(contactId, Website.CONTENT_ITEM_TYPE, new String[]{"Website"}, Website.URL);
    }
}
