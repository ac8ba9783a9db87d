package com.android.providers.contacts;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stand-in for the device's contacts provider, which Robolectric lacks: SQLite tables of raw
 * contacts and their data rows (every kind in one table, told apart by mimetype, in the data1 to
 * data15 columns), one aggregate contact for each raw contact. It answers queries of contacts and
 * data, and inserts of raw contacts and data, one by one or through applyBatch with back
 * references. As on a device, an insert without WRITE_CONTACTS is refused. Tests and the start
 * register it with Robolectric.setupContentProvider.
 */
public class ContactsProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "contacts.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                StringBuilder dataColumns = new StringBuilder();
                for (int i = 1; i <= 15; i++) {
                    dataColumns.append(", data").append(i).append(" TEXT");
                }
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " account_type TEXT, account_name TEXT)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL" + dataColumns + ")");
                db.execSQL("CREATE VIEW contacts AS SELECT _id, (SELECT data1 FROM data"
                        + " WHERE raw_contact_id = raw_contacts._id AND mimetype = '"
                        + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                        + "') AS display_name FROM raw_contacts");
                db.execSQL("CREATE VIEW data_view AS SELECT *, raw_contact_id AS contact_id FROM data");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    // The first path segment names the table: contacts, raw_contacts or data.
    private static String table(Uri uri) {
        String table = uri.getPathSegments().get(0);
        if (!table.equals("contacts") && !table.equals("raw_contacts") && !table.equals("data")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        // Only the first path segment counts, so an id appended to a contacts URI is ignored and
        // the whole table comes back, where the device provider returns just that contact.
        return helper.getReadableDatabase().query(table.equals("data") ? "data_view" : table,
                projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table.equals("contacts")) {
            throw new UnsupportedOperationException("Contacts are made from raw contacts");
        }
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission Denial: writing contacts requires WRITE_CONTACTS");
        }
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insertOrThrow(table, null, values));
    }

    @Override
    public String getType(Uri uri) {
        // Null for every URI; the device provider names each table's MIME type.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Throws here, where the device provider updates rows; delete likewise.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
