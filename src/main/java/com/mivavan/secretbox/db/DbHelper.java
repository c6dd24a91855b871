package com.mivavan.secretbox.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import com.mivavan.secretbox.model.Address;
import com.mivavan.secretbox.model.Contact;
import com.mivavan.secretbox.model.LogEntry;
import com.mivavan.secretbox.model.LogSum;
import com.mivavan.secretbox.model.Template;
import com.mivavan.secretbox.util.BitmapUtil;

import java.util.ArrayList;

/**
 * The app's private store in one SQLite database: the boxed contacts with their phones and e-mails,
 * their call and SMS logs, and the message templates. The static part moves logs between this store
 * and the phone's own call log and SMS store.
 */
public class DbHelper extends SQLiteOpenHelper {
    /**
     * These are the values of a contact's unread mark, kept in its "created" column.
     */
    public static final int TRUE = 1;
    public static final int FALSE = 0;

    private static final String DATABASE_NAME = "secretbox.db";
    private static final int DATABASE_VERSION = 1;

    private static final String CONTACT = "private_contact";
    private static final String ADDRESS = "private_address";
    private static final String LOG = "private_log";
    private static final String TEMPLATE = "template";

    private static final String[] CONTACT_COLUMNS = {"_id", "name", "default_number", "photo", "info",
            "notif_title", "notif_message", "created"};
    private static final String[] LOG_COLUMNS = {"_id", "mnumber", "sender", "body", "type", "created",
            "duration"};

    private static final Uri SMS_URI = Uri.parse("content://sms");

    /**
     * SQL for String.format with a column: the column holds the number given as argument, written
     * in any form. Only numbers with digits compare loosely, as PHONE_NUMBERS_EQUAL takes all
     * sender names ("BANK", "SHOP") for one.
     */
    public static final String SAME_NUMBER = "%1$s GLOB '*[0-9]*' AND PHONE_NUMBERS_EQUAL(%1$s, ?)";

    /**
     * The latest call of the phone's call log: its number and its CallLog.Calls type.
     */
    public static class Couple {
        public String number;
        public int type;
    }

    private static DbHelper mInstance;
    private Context mContext;

    /**
     * One helper per application context; the application of another run gets its own.
     */
    public static synchronized DbHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        // The instance keeps only the application context, never an activity, and is replaced when
        // that context changes.
        if (mInstance == null || mInstance.mContext != app) {
            mInstance = new DbHelper(app);
        }
        return mInstance;
    }

    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "created" of a contact doubles as its unread mark (TRUE or FALSE)
        db.execSQL("CREATE TABLE " + CONTACT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " default_number TEXT, photo BLOB, info TEXT, notif_title TEXT, notif_message TEXT,"
                + " created INTEGER)");
        db.execSQL("CREATE TABLE " + ADDRESS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " contact_id INTEGER, address TEXT, type INTEGER)");
        db.execSQL("CREATE TABLE " + LOG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, mnumber TEXT,"
                + " sender TEXT, body TEXT, type INTEGER, created INTEGER, duration INTEGER)");
        db.execSQL("CREATE TABLE " + TEMPLATE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, body TEXT,"
                + " created INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The contacts matching the selection on the contact table (null for all), each with its
     * phones and e-mails in the order they were stored.
     */
    public ArrayList<Contact> queryContacts(String selection, String[] selectionArgs) {
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query(CONTACT, CONTACT_COLUMNS, selection, selectionArgs, null, null, "_id");
        try {
            while (c.moveToNext()) {
                Contact contact = new Contact();
                contact._mId = c.getInt(0);
                contact.mName = c.getString(1);
                contact.mDefaultNumber = c.getString(2);
                contact.mPhoto = BitmapUtil.fromByte(c.getBlob(3));
                contact.mInfo = c.getString(4);
                contact.mNotifTitle = c.getString(5);
                contact.mNotifMessage = c.getString(6);
                contact.mCreated = c.getInt(7);
                // One address query runs per contact.
                Cursor a = db.query(ADDRESS, new String[]{"address", "type"}, "contact_id = ?",
                        new String[]{String.valueOf(contact._mId)}, null, null, "_id");
                try {
                    while (a.moveToNext()) {
                        Address address = new Address();
                        address.mAddress = a.getString(0);
                        address.mType = a.getInt(1);
                        (address.mType == Address.TYPE_PHONE ? contact.mPhones : contact.mEmails).add(address);
                    }
                } finally {
                    a.close();
                }
                contacts.add(contact);
            }
        } finally {
            c.close();
        }
        return contacts;
    }

    /**
     * The contact owning the number, or null.
     */
    public Contact queryContact(String number) {
        String[] match = findAddress(number, -1);
        if (match == null) {
            return null;
        }
        return queryContacts("_id = ?", new String[]{match[0]}).get(0);
    }

    /**
     * Stores a new contact with its addresses and sets its _mId.
     */
    public void addPrivate_Contact(Contact contact) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // insert returns -1 on failure. The contact and its addresses commit together or not
            // at all.
            contact._mId = (int) db.insert(CONTACT, null, contactValues(contact));
            insertAddresses(db, contact);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Saves the contact and puts its present phones and e-mails in place of the stored ones.
     */
    public void updatePrivate_Contact(Contact contact) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // updateContact gets the same database object from the helper, so it runs inside this
            // transaction.
            updateContact(contact);
            // All addresses are deleted and reinserted, so their _id values change on every save.
            db.delete(ADDRESS, "contact_id = ?", new String[]{String.valueOf(contact._mId)});
            insertAddresses(db, contact);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Saves the contact's own fields (name, default number, photo, notification text...), not its
     * addresses.
     */
    public void updateContact(Contact contact) {
        getWritableDatabase().update(CONTACT, contactValues(contact), "_id = ?",
                new String[]{String.valueOf(contact._mId)});
    }

    /**
     * Deletes the contact and its addresses; its private logs stay.
     */
    public void deletePrivate_Contact(int id) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {String.valueOf(id)};
        // Logs are keyed by number, not by contact id, so they outlive the contact.
        db.delete(ADDRESS, "contact_id = ?", args);
        db.delete(CONTACT, "_id = ?", args);
    }

    public void clearNumber(Contact contact) {
        ContentValues values = new ContentValues();
        // Only the default number is cleared; the contact's addresses stay.
        values.putNull("default_number");
        getWritableDatabase().update(CONTACT, values, "_id = ?", new String[]{String.valueOf(contact._mId)});
    }

    /**
     * The stored form of the number when a boxed contact owns it, else null (also for a null or
     * empty number). Numbers match loosely, so "+1 555 010 0123" finds "(555) 010-0123".
     */
    public String isInSecretBox(String number) {
        String[] match = findAddress(number, -1);
        return match == null ? null : match[1];
    }

    /**
     * Whether the number or e-mail belongs to a boxed contact other than the one with contactId.
     */
    public boolean isInSecretBox(String numberOrEmail, int contactId) {
        return findAddress(numberOrEmail, contactId) != null;
    }

    /**
     * Sets the unread mark (TRUE or FALSE) of the contact owning the number.
     */
    public void updateContactUnreadState(String number, int state) {
        String[] match = findAddress(number, -1);
        if (match != null) {
            ContentValues values = new ContentValues();
            // contactValues writes mCreated into this same column, so saving a Contact object also
            // resets the mark to that value.
            values.put("created", state);
            getWritableDatabase().update(CONTACT, values, "_id = ?", new String[]{match[0]});
        }
    }

    public ArrayList<Template> queryTemplates(String selection, String[] selectionArgs) {
        ArrayList<Template> templates = new ArrayList<Template>();
        Cursor c = getReadableDatabase().query(TEMPLATE, new String[]{"_id", "body", "created"},
                selection, selectionArgs, null, null, "_id");
        try {
            while (c.moveToNext()) {
                Template template = new Template();
                template.mId = c.getString(0);
                template.mBody = c.getString(1);
                template.mCreated = c.getLong(2);
                templates.add(template);
            }
        } finally {
            c.close();
        }
        return templates;
    }

    public void addTemplate(Template template) {
        ContentValues values = new ContentValues();
        values.put("body", template.mBody);
        values.put("created", template.mCreated);
        // A failed insert leaves the id as "-1".
        template.mId = String.valueOf(getWritableDatabase().insert(TEMPLATE, null, values));
    }

    public void updateTemplate(Template template) {
        ContentValues values = new ContentValues();
        values.put("body", template.mBody);
        getWritableDatabase().update(TEMPLATE, values, "_id = ?", new String[]{template.mId});
    }

    public void deleteTemplate(String id) {
        getWritableDatabase().delete(TEMPLATE, "_id = ?", new String[]{id});
    }

    /**
     * Contact id and stored text of the first address of a contact other than excludeId that
     * matches the value: the same text but for case, or for a phone the same number written
     * otherwise.
     */
    private String[] findAddress(String value, int excludeId) {
        // A null or empty value matches nothing and skips the query.
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // The four arguments fill the placeholders in order. An excludeId of -1 excludes no one,
        // since AUTOINCREMENT ids start at 1. Case-insensitive equality covers e-mails, and loose
        // comparison applies only to phone rows. Ordering by _id makes the oldest stored address
        // win when several match.
        Cursor c = getReadableDatabase().query(ADDRESS, new String[]{"contact_id", "address"},
                "contact_id <> ? AND (address = ? COLLATE NOCASE OR (type = ? AND "
                        + String.format(SAME_NUMBER, "address") + "))",
                new String[]{String.valueOf(excludeId), value, String.valueOf(Address.TYPE_PHONE), value},
                null, null, "_id");
        try {
            return c.moveToFirst() ? new String[]{c.getString(0), c.getString(1)} : null;
        } finally {
            c.close();
        }
    }

    private static ContentValues contactValues(Contact contact) {
        ContentValues values = new ContentValues();
        values.put("name", contact.mName);
        values.put("default_number", contact.mDefaultNumber);
        values.put("photo", BitmapUtil.toByte(contact.mPhoto));
        values.put("info", contact.mInfo);
        values.put("notif_title", contact.mNotifTitle);
        values.put("notif_message", contact.mNotifMessage);
        values.put("created", contact.mCreated);
        return values;
    }

    private static void insertAddresses(SQLiteDatabase db, Contact contact) {
        // Phones are stored before e-mails.
        ArrayList<Address> addresses = new ArrayList<Address>(contact.mPhones);
        addresses.addAll(contact.mEmails);
        for (Address address : addresses) {
            ContentValues values = new ContentValues();
            values.put("contact_id", contact._mId);
            values.put("address", address.mAddress);
            values.put("type", address.mType);
            db.insert(ADDRESS, null, values);
        }
    }

    /**
     * Stores the logs in the private store.
     */
    public static void insertLogs(Context context, ArrayList<LogEntry> logs) {
        // db.insert reports a failed row by returning -1, so that row does not undo the others in
        // the batch.
        SQLiteDatabase db = getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            for (LogEntry log : logs) {
                ContentValues values = new ContentValues();
                values.put("mnumber", log.mAddress);
                values.put("sender", log.mSender);
                values.put("body", log.mBody);
                values.put("type", log.mType);
                values.put("created", log.mCreated);
                values.put("duration", log.mDuration);
                db.insert(LOG, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void addPrivate(Context context, String body, String number, int type, long time) {
        LogEntry log = new LogEntry();
        log.mBody = body;
        log.mAddress = number;
        log.mType = type;
        log.mCreated = time;
        ArrayList<LogEntry> logs = new ArrayList<LogEntry>();
        logs.add(log);
        insertLogs(context, logs);
    }

    /**
     * The private logs matching the selection (columns mnumber, sender, body, type, created,
     * duration), oldest first unless newestFirst; call logs only when withCallLogs.
     */
    public static ArrayList<LogEntry> queryPrivateSMS(Context context, String selection, String[] selectionArgs,
                                                      boolean newestFirst, boolean withCallLogs) {
        ArrayList<LogEntry> logs = new ArrayList<LogEntry>();
        Cursor c = getInstance(context).getReadableDatabase().query(LOG, LOG_COLUMNS, selection, selectionArgs,
                null, null, newestFirst ? "created DESC" : "created");
        try {
            while (c.moveToNext()) {
                LogEntry log = new LogEntry();
                log.mId = c.getString(0);
                log.mAddress = c.getString(1);
                log.mSender = c.getString(2);
                log.mBody = c.getString(3);
                log.mType = c.getInt(4);
                log.mCreated = c.getLong(5);
                log.mDuration = c.getLong(6);
                // Call logs are filtered here rather than in SQL.
                if (withCallLogs || !log.isCallLog()) {
                    logs.add(log);
                }
            }
        } finally {
            c.close();
        }
        return logs;
    }

    public static void deletePrivate(Context context, String logId) {
        getInstance(context).getWritableDatabase().delete(LOG, "_id = ?", new String[]{logId});
    }

    /**
     * The latest private log of each contact that has one, found through the contact's addresses.
     */
    public static ArrayList<LogSum> queryPrivateLogSum(Context context) {
        ArrayList<LogSum> sums = new ArrayList<LogSum>();
        // SQLite takes the bare columns from the row holding the MAX
        Cursor c = getInstance(context).getReadableDatabase().rawQuery("SELECT a.contact_id, l.type, l.body,"
                + " MAX(l.created) FROM " + LOG + " l JOIN " + ADDRESS + " a ON l.mnumber = a.address"
                + " GROUP BY a.contact_id", null);
        try {
            while (c.moveToNext()) {
                LogSum sum = new LogSum();
                sum.userId = c.getInt(0);
                sum.lastLogType = c.getInt(1);
                sum.lastLog = c.getString(2);
                sum.lastLogTime = c.getLong(3);
                sums.add(sum);
            }
        } finally {
            c.close();
        }
        return sums;
    }

    /**
     * Deletes from the phone's call log the calls whose number matches one of the numbers loosely
     * and hands them back, oldest first, as LogEntry carrying the given form of the number.
     */
    public static ArrayList<LogEntry> deleteCallLogs(Context context, String... numbers) {
        return deleteLogs(context, true, numbers);
    }

    /**
     * Like deleteCallLogs, for the phone's SMS store (content://sms).
     */
    public static ArrayList<LogEntry> deleteMessages(Context context, String... numbers) {
        return deleteLogs(context, false, numbers);
    }

    private static ArrayList<LogEntry> deleteLogs(Context context, boolean calls, String... numbers) {
        ArrayList<LogEntry> logs = new ArrayList<LogEntry>();
        ContentResolver cr = context.getContentResolver();
        Uri uri = calls ? Calls.CONTENT_URI : SMS_URI;
        // Both projections share one layout: 0 id, 1 type, 2 date, 3 duration or body, 4 number.
        // The query and the loop below index by position.
        String[] projection = calls ? new String[]{Calls._ID, Calls.TYPE, Calls.DATE, Calls.DURATION, Calls.NUMBER}
                : new String[]{"_id", "type", "date", "body", "address"};
        // Each number's rows are deleted before the next number is queried, so a row matching two
        // numbers is returned once. The result is oldest first per number, with one number's logs
        // after another's.
        for (String number : numbers) {
            ArrayList<String> ids = new ArrayList<String>();
            // The number is passed twice, once for the exact test and once for SAME_NUMBER.
            Cursor c = cr.query(uri, projection, projection[4] + " = ? OR "
                    + String.format(SAME_NUMBER, projection[4]), new String[]{number, number}, projection[2]);
            if (c == null) {
                // A null cursor skips that number only.
                continue;
            }
            try {
                while (c.moveToNext()) {
                    LogEntry log = new LogEntry();
                    // The log carries the number as given, not the store's form of it.
                    log.mAddress = number;
                    log.mCreated = c.getLong(2);
                    int type = c.getInt(1);
                    if (calls) {
                        // Rejected, blocked and the other call types count as missed
                        log.mType = type == Calls.INCOMING_TYPE ? LogEntry.TYPE_INCOMING_CALL
                                : (type == Calls.OUTGOING_TYPE ? LogEntry.TYPE_OUTGOING_CALL : LogEntry.TYPE_MISSED_CALL);
                        log.mDuration = c.getLong(3);
                    } else {
                        // SMS types 1-4 are the LogEntry ones; failed (5) and queued (6) are outbox
                        log.mType = Math.min(type, LogEntry.TYPE_OUTBOX);
                        log.mBody = c.getString(3);
                    }
                    logs.add(log);
                    ids.add(c.getString(0));
                }
            } finally {
                c.close();
            }
            // Deletes run after the cursor is closed, so they never change rows still being read.
            for (String id : ids) {
                cr.delete(uri, "_id = ?", new String[]{id});
            }
        }
        return logs;
    }

    public static void restoreCallLog(Context context, LogEntry log) {
        ContentValues values = new ContentValues();
        values.put(Calls.NUMBER, log.mAddress);
        values.put(Calls.TYPE, log.getCallType());
        values.put(Calls.DATE, log.mCreated);
        values.put(Calls.DURATION, log.mDuration);
        context.getContentResolver().insert(Calls.CONTENT_URI, values);
    }

    public static void restoreMessage(Context context, LogEntry log) {
        ContentValues values = new ContentValues();
        values.put("address", log.mAddress);
        values.put("body", log.mBody);
        // For an SMS log, mType is used directly as the SMS type.
        values.put("type", log.mType);
        values.put("date", log.mCreated);
        // A restored message goes back as read.
        values.put("read", 1);
        context.getContentResolver().insert(SMS_URI, values);
    }

    /**
     * The number and type of the latest call in the phone's call log, or null when it is empty.
     */
    public static Couple getLastCallLogNumberForSecretBox(Context context) {
        Cursor c = context.getContentResolver().query(Calls.CONTENT_URI,
                new String[]{Calls.NUMBER, Calls.TYPE, Calls.DATE}, null, null, Calls.DEFAULT_SORT_ORDER);
        if (c == null) {
            return null;
        }
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            Couple couple = new Couple();
            couple.number = c.getString(0);
            couple.type = c.getInt(1);
            return couple;
        } finally {
            c.close();
        }
    }

    /**
     * The address of the latest message in the phone's SMS store, or null.
     */
    public static String getLastSMSNumberForSecretBox(Context context) {
        Cursor c = context.getContentResolver().query(SMS_URI, new String[]{"address", "date"}, null, null,
                "date DESC");
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Resets the use counts of the phone's contacts with this number, which the phone ranks its
     * frequent contacts by.
     */
    public static void removeFrequentContact(Context context, String number) {
        ContentResolver cr = context.getContentResolver();
        // The number is encoded so characters such as # or / survive in the path; each row's _ID
        // is a contact id.
        Cursor c = cr.query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[]{PhoneLookup._ID}, null, null, null);
        if (c == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(Contacts.TIMES_CONTACTED, 0);
            values.put(Contacts.LAST_TIME_CONTACTED, 0);
            while (c.moveToNext()) {
                cr.update(Contacts.CONTENT_URI, values, Contacts._ID + " = ?", new String[]{c.getString(0)});
            }
        } finally {
            c.close();
        }
    }
}
