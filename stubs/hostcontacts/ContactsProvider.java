/*
 * Stand-in for Android's contacts provider (authority "com.android.contacts"), which the
 * Robolectric host lacks: the people of ContactsContract.Contacts in SQLite, with their names,
 * whether they have a phone number, and their own ringtone. The host part registers it; the
 * app's manifest doesn't name it.
 */
package hostcontacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

public class ContactsProvider extends ContentProvider {
    private static final int CONTACTS = 1, CONTACT_ID = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only these two paths match; other contacts URIs give null or 0 here, where the system
        // provider serves them.
        MATCHER.addURI("com.android.contacts", "contacts", CONTACTS);
        MATCHER.addURI("com.android.contacts", "contacts/#", CONTACT_ID);
    }

    private SQLiteOpenHelper database;

    @Override
    public boolean onCreate() {
        database = new SQLiteOpenHelper(getContext(), "host_contacts.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // has_phone_number is stored as inserted here, while the system provider derives
                // it from the contact's phone rows.
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                        + " has_phone_number INTEGER DEFAULT 0, custom_ringtone TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String[] where(Uri uri, String selection, String[] args, StringBuilder text) {
        text.append(selection == null ? "" : selection);
        if (MATCHER.match(uri) != CONTACT_ID)
            return args;
        text.replace(0, text.length(), TextUtils.isEmpty(selection) ? "_id=?" : "(" + selection + ") AND _id=?");
        String[] all = new String[args == null ? 1 : args.length + 1];
        if (args != null)
            System.arraycopy(args, 0, all, 0, args.length);
        all[all.length - 1] = uri.getLastPathSegment();
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (MATCHER.match(uri) == UriMatcher.NO_MATCH)
            return null;
        StringBuilder text = new StringBuilder();
        String[] args = where(uri, selection, selectionArgs, text);
        Cursor cursor = database.getReadableDatabase().query("contacts", projection,
                text.length() == 0 ? null : text.toString(), args, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return MATCHER.match(uri) == CONTACT_ID ? "vnd.android.cursor.item/contact" : "vnd.android.cursor.dir/contact";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != CONTACTS)
            return null;
        // The system provider refuses inserts on the contacts URI, as contacts come from raw
        // contacts; this stub adds the row directly.
        long id = database.getWritableDatabase().insert("contacts", null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) == UriMatcher.NO_MATCH)
            return 0;
        StringBuilder text = new StringBuilder();
        String[] args = where(uri, selection, selectionArgs, text);
        int count = database.getWritableDatabase().update("contacts", values, text.length() == 0 ? null : text.toString(), args);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) == UriMatcher.NO_MATCH)
            return 0;
        StringBuilder text = new StringBuilder();
        String[] args = where(uri, selection, selectionArgs, text);
        // No change is notified after a delete here, unlike the system provider.
        return database.getWritableDatabase().delete("contacts", text.length() == 0 ? null : text.toString(), args);
    }
}
