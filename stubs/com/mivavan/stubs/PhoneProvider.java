/*
 * Stand-in for the phone's own content providers, which belong to the Android host and which
 * Robolectric does not have: the SMS store (content://sms), the call log (content://call_log),
 * Contacts (content://com.android.contacts) and the MMS store (content://mms, with the
 * conversation rows of a number at content://mms-sms/messages/byphone/NUMBER).
 */
package com.mivavan.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps what it is given in an in-memory SQLite database that all authorities registered in one
 * application share, as one phone's stores do. Each path is a table named after it, the Uri
 * without "content://" and without a trailing row id ("sms", "call_log/calls",
 * "com.android.contacts/data"), with the columns stored in it so far; "content://AUTH/table/#" is
 * one row. A table or column nothing was stored in yet reads as empty. The paths in VIEWS are
 * views over those tables. Each change is announced on its Uri.
 *
 * Tests register it once per authority:
 * for (String a : PhoneProvider.AUTHORITIES) Robolectric.setupContentProvider(PhoneProvider.class, a);
 */
public class PhoneProvider extends ContentProvider {

    /** The authorities it stands in for; another one is added here (and its views below). */
    public static final String[] AUTHORITIES = {"sms", "call_log", "com.android.contacts", "mms", "mms-sms"};

    /**
     * Paths read through a view: the path ("#" a number, "*" any segment), the table or SELECT it
     * reads, and the condition, whose "?" take the path's "#" and "*" in order.
     */
    private static final String[][] VIEWS = {
            {"com.android.contacts/data/phones", "[com.android.contacts/data]", "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'"},
            {"com.android.contacts/data/emails", "[com.android.contacts/data]", "mimetype = '" + Email.CONTENT_ITEM_TYPE + "'"},
            // the path's id is text, the stored contact_id may be a number
            {"com.android.contacts/contacts/#/photo", "[com.android.contacts/data]",
                    "CAST(contact_id AS TEXT) = ? AND mimetype = '" + Photo.CONTENT_ITEM_TYPE + "'"},
            {"com.android.contacts/contacts/lookup/*", "[com.android.contacts/contacts]", "lookup = ?"},
            // PhoneLookup: one row per phone of a contact that matches the number loosely
            {"com.android.contacts/phone_lookup/*", "(SELECT contact_id AS _id, data1 AS number"
                    + " FROM [com.android.contacts/data] WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "')",
                    "PHONE_NUMBERS_EQUAL(number, ?)"},
            // an MMS's addresses and parts; a part's row is content://mms/part/#
            {"mms/#/addr", "[mms/addr]", "msg_id = ?"},
            {"mms/#/part", "[mms/part]", "mid = ?"},
            // the MMS (an addr row matches) and SMS of a number; SMS rows have no m_type
            {"mms-sms/messages/byphone/*", "(SELECT [mms]._id AS _id, [mms].m_type AS m_type,"
                    + " [mms].msg_box AS msg_box, [mms].date AS date, [mms].sub AS sub, [mms].m_size AS m_size,"
                    + " [mms/addr].address AS address FROM [mms] JOIN [mms/addr] ON [mms/addr].msg_id = [mms]._id"
                    + " UNION SELECT [sms]._id, NULL, NULL, [sms].date, NULL, NULL, [sms].address FROM [sms])",
                    "PHONE_NUMBERS_EQUAL(address, ?)"},
    };

    private static Context sOwner;
    private static SQLiteDatabase sDb;

    @Override
    public boolean onCreate() {
        synchronized (PhoneProvider.class) {
            if (sOwner != getContext().getApplicationContext()) {
                sOwner = getContext().getApplicationContext();
                sDb = SQLiteDatabase.create(null);
            }
        }
        return true;
    }

    /**
     * No permission is checked here; on a device, these stores need READ_SMS, READ_CALL_LOG or
     * READ_CONTACTS.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ArrayList<String> args = new ArrayList<String>();
        String[] from = resolve(uri, selection, selectionArgs, args);
        if (projection != null && from[0].startsWith("[")) {
            ensure(from[0], Arrays.asList(projection));
        }
        // a SELECT reads the columns it names as [table].column
        Matcher named = Pattern.compile("(\\[[^\\]]+\\])\\.(\\w+)").matcher(from[0]);
        while (named.find()) {
            ensure(named.group(1), Arrays.asList(named.group(2)));
        }
        try {
            // A null sortOrder leaves rows in stored order here, while the real SMS and call log
            // stores then sort by date descending.
            return sDb.query(from[0], projection, from[1], args.toArray(new String[0]), null, null, sortOrder);
        } catch (SQLiteException e) {
            if (!String.valueOf(e.getMessage()).startsWith("no such")) {
                throw e;
            }
            return new MatrixCursor(projection != null ? projection : new String[]{"_id"});
        }
    }

    /**
     * Stores the row in the table of the path, or of its view with the view's conditions filled
     * in (content://mms/5/part under "mms/#/part" reading "[mms/part]" where "mid = ?" gets mid 5),
     * and returns the row's Uri in its table (content://mms/part/7). An MMS part without text
     * keeps its bytes in a file named by _data (see openFile).
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ArrayList<String> args = new ArrayList<String>();
        String[] from = resolve(uri, null, null, args);
        values = new ContentValues(values);
        Matcher m = Pattern.compile("(\\w+) = (\\?|'([^']*)')").matcher(from[1] == null ? "" : from[1]);
        for (int i = 0; m.find(); ) {
            values.put(m.group(1), m.group(3) != null ? m.group(3) : args.get(i++));
        }
        ensure(from[0], values.keySet());
        // Stores only the given values, while the real SMS store also fills in date and thread_id
        // when they are missing.
        long id = sDb.insert(from[0], "_id", values);
        if (from[0].equals("[mms/part]") && !values.containsKey("text")) {
            ContentValues data = new ContentValues();
            data.put("_data", new File(getContext().getDir("phone_mms", Context.MODE_PRIVATE), "PART_" + id).getPath());
            ensure(from[0], data.keySet());
            sDb.update(from[0], data, "_id = ?", new String[]{String.valueOf(id)});
        }
        Uri row = Uri.parse("content://" + from[0].substring(1, from[0].length() - 1) + "/" + id);
        notifyChange(uri);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ArrayList<String> args = new ArrayList<String>();
        String[] from = resolve(uri, selection, selectionArgs, args);
        if (from[0].startsWith("[")) {
            ensure(from[0], values.keySet());
        }
        int count = sDb.update(from[0], values, from[1], args.toArray(new String[0]));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ArrayList<String> args = new ArrayList<String>();
        String[] from = resolve(uri, selection, selectionArgs, args);
        int count;
        try {
            count = sDb.delete(from[0], from[1], args.toArray(new String[0]));
        } catch (SQLiteException e) {
            if (!String.valueOf(e.getMessage()).startsWith("no such")) {
                throw e;
            }
            count = 0;
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, while the real providers give a MIME type for each Uri they serve.
        return null;
    }

    /**
     * The file the row's _data names.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = query(uri, new String[]{"_data"}, null, null, null);
        String path = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        if (path == null) {
            throw new FileNotFoundException("No file for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * The table of a plain path: "[AUTH/path]" without a trailing row id.
     */
    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        int end = !path.isEmpty() && TextUtils.isDigitsOnly(path.get(path.size() - 1)) ? path.size() - 1 : path.size();
        String name = uri.getAuthority();
        for (String segment : path.subList(0, end)) {
            name += "/" + segment;
        }
        return "[" + name + "]";
    }

    /**
     * What the Uri reads, {table or SELECT, condition}: its view, or its table and row; the
     * condition includes the selection, and args receive the arguments of both.
     */
    private static String[] resolve(Uri uri, String selection, String[] selectionArgs, ArrayList<String> args) {
        String[] from = null;
        List<String> path = new ArrayList<String>(uri.getPathSegments());
        path.add(0, uri.getAuthority());
        for (String[] view : VIEWS) {
            String[] pattern = view[0].split("/");
            if (pattern.length != path.size()) {
                continue;
            }
            ArrayList<String> found = new ArrayList<String>();
            for (int i = 0; i < pattern.length && found != null; i++) {
                if (pattern[i].equals("*") || pattern[i].equals("#") && TextUtils.isDigitsOnly(path.get(i))) {
                    found.add(path.get(i));
                } else if (!pattern[i].equals(path.get(i))) {
                    found = null;
                }
            }
            if (found != null) {
                from = new String[]{view[1], view[2]};
                args.addAll(found);
                break;
            }
        }
        if (from == null) {
            String last = path.get(path.size() - 1);
            boolean row = path.size() > 1 && TextUtils.isDigitsOnly(last);
            from = new String[]{table(uri), row ? "_id = ?" : null};
            if (row) {
                args.add(last);
            }
        }
        if (!TextUtils.isEmpty(selection)) {
            from[1] = from[1] == null ? selection : from[1] + " AND (" + selection + ")";
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return from;
    }

    /**
     * Creates the table and adds the named columns it lacks.
     */
    private static void ensure(String table, Iterable<String> columns) {
        sDb.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        ArrayList<String> have = new ArrayList<String>();
        Cursor c = sDb.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (c.moveToNext()) {
            have.add(c.getString(1));
        }
        c.close();
        for (String column : columns) {
            if (column.matches("\\w+") && !have.contains(column)) {
                sDb.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
            }
        }
    }
}
