/*
 * Serves the app's private MMS store from one SQLite database with three tables: pdu for messages,
 * addr for their addresses and part for their parts. Each call matches its URI against sURLMatcher
 * and turns the numeric path segments into a where clause on the right table, so a message's id
 * ties its addr and part rows through their message-id column. A part inserted without text gets a
 * file path, and openFile later opens that file; this is how PduPersister writes and reads part
 * bytes. Only single messages can be updated, and nothing can be deleted.
 */
package com.mivavan.mmslib.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Mms.Addr;
import android.provider.Telephony.Mms.Part;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The app's own MMS store, laid out like the phone's content://mms so the same code reads both:
 * <ul>
 * <li>content://com.mivavan.secretbox.mms: all messages (pdu rows); inserted rows keep their
 * msg_box;</li>
 * <li>.../inbox, /sent, /drafts, /outbox: the messages of that box; inserted rows go into it;</li>
 * <li>.../ID: one message; .../ID/addr and .../ID/part: its addresses and parts;</li>
 * <li>.../part/PART_ID: one part. Text parts keep their text in the text column; the others keep
 * their bytes in a file named by _data, read and written through openFile.</li>
 * </ul>
 */
public class MmsProvider extends ContentProvider {

	public static final String AUTHORITY = "com.mivavan.secretbox.mms";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	private static final String TABLE_PDU = "pdu";
	private static final String TABLE_ADDR = "addr";
	private static final String TABLE_PART = "part";

	private static final int MMS_ALL = 0;
	/**
	 * Match codes 1 to 4 double as msg_box values: they equal the framework's inbox, sent, drafts
	 * and outbox box codes, so query and insert use the match code itself as the box.
	 */
	private static final int MMS_INBOX = 1;
	private static final int MMS_SENT = 2;
	private static final int MMS_DRAFTS = 3;
	private static final int MMS_OUTBOX = 4;
	private static final int MMS_MSG_ID = 5;
	private static final int MMS_MSG_ADDR = 6;
	private static final int MMS_MSG_PART = 7;
	private static final int MMS_PART_ID = 8;

	private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		sURLMatcher.addURI(AUTHORITY, null, MMS_ALL);
		sURLMatcher.addURI(AUTHORITY, "inbox", MMS_INBOX);
		sURLMatcher.addURI(AUTHORITY, "sent", MMS_SENT);
		sURLMatcher.addURI(AUTHORITY, "drafts", MMS_DRAFTS);
		sURLMatcher.addURI(AUTHORITY, "outbox", MMS_OUTBOX);
		sURLMatcher.addURI(AUTHORITY, "#", MMS_MSG_ID);
		sURLMatcher.addURI(AUTHORITY, "#/addr", MMS_MSG_ADDR);
		sURLMatcher.addURI(AUTHORITY, "#/part", MMS_MSG_PART);
		// This pattern has two segments, so the part id is path segment 1. In the '#/...' patterns
		// the message id is segment 0.
		sURLMatcher.addURI(AUTHORITY, "part/#", MMS_PART_ID);
	}

	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String table = TABLE_PDU;
		String where = null;
		String arg = null;
		int match = sURLMatcher.match(uri);
		switch (match) {
		case MMS_ALL:
			break;
		case MMS_INBOX:
		case MMS_SENT:
		case MMS_DRAFTS:
		case MMS_OUTBOX:
			where = Mms.MESSAGE_BOX + " = ?";
			arg = String.valueOf(match);
			break;
		case MMS_MSG_ID:
			where = BaseColumns._ID + " = ?";
			arg = uri.getPathSegments().get(0);
			break;
		case MMS_MSG_ADDR:
			table = TABLE_ADDR;
			where = Addr.MSG_ID + " = ?";
			arg = uri.getPathSegments().get(0);
			break;
		case MMS_MSG_PART:
			table = TABLE_PART;
			where = Part.MSG_ID + " = ?";
			arg = uri.getPathSegments().get(0);
			break;
		case MMS_PART_ID:
			table = TABLE_PART;
			where = BaseColumns._ID + " = ?";
			arg = uri.getPathSegments().get(1);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// The caller's selection is ANDed after the path's clause, and its arguments follow the
		// path's one. Example: .../5/part with selection "seq = ?" and args {"0"} gives the
		// message-id clause AND (seq = ?) with args {"5", "0"}.
		if (where != null) {
			if (selection != null) {
				where = where + " AND (" + selection + ")";
			}
			String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
			args[0] = arg;
			if (selectionArgs != null) {
				System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
			}
			selection = where;
			selectionArgs = args;
		}
		Cursor c = mOpenHelper.getReadableDatabase().query(table, projection, selection,
				selectionArgs, null, null, sortOrder);
		// Every cursor watches the store's root URI, with its descendants, so a change notified
		// for any URI of the store can refresh it.
		c.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Copied so that the box and message id put below leave the caller's ContentValues
		// unchanged.
		ContentValues values = new ContentValues(initialValues);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int match = sURLMatcher.match(uri);
		switch (match) {
		case MMS_ALL:
			// No box is forced here, so the row keeps any msg_box the values carry. insertOrThrow
			// raises SQLException rather than returning -1.
			return ContentUris.withAppendedId(CONTENT_URI, db.insertOrThrow(TABLE_PDU, null, values));
		case MMS_INBOX:
		case MMS_SENT:
		case MMS_DRAFTS:
		case MMS_OUTBOX:
			// Overrides any box in the values: restoring into .../inbox gives msg_box 1, whatever
			// box the message came from.
			values.put(Mms.MESSAGE_BOX, match);
			return ContentUris.withAppendedId(CONTENT_URI, db.insertOrThrow(TABLE_PDU, null, values));
		case MMS_MSG_ADDR:
			// The message id comes from the URI; any msg_id in the values is overwritten.
			values.put(Addr.MSG_ID, Long.parseLong(uri.getPathSegments().get(0)));
			return ContentUris.withAppendedId(uri, db.insertOrThrow(TABLE_ADDR, null, values));
		case MMS_MSG_PART:
			values.put(Part.MSG_ID, Long.parseLong(uri.getPathSegments().get(0)));
			long partId = db.insertOrThrow(TABLE_PART, null, values);
			// A part inserted without a text value gets a file. Part id 12 gets PART_12 in the
			// app's private parts directory, and this is recorded in _data only after the insert
			// has produced the id. Text parts get no _data, so openFile refuses them.
			if (!values.containsKey(Part.TEXT)) {
				ContentValues data = new ContentValues(1);
				data.put(Part._DATA, new File(getContext().getDir("parts", Context.MODE_PRIVATE),
						"PART_" + partId).getPath());
				db.update(TABLE_PART, data, BaseColumns._ID + " = ?",
						new String[] { String.valueOf(partId) });
			}
			// Returns .../part/ID rather than a URI under the message, which is the form that
			// openFile and the MMS_PART_ID query accept.
			return Uri.withAppendedPath(CONTENT_URI, "part/" + partId);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Only one message's pdu row can change; the selection and its arguments are ignored.
		if (sURLMatcher.match(uri) != MMS_MSG_ID) {
			throw new UnsupportedOperationException("Cannot update " + uri);
		}
		return mOpenHelper.getWritableDatabase().update(TABLE_PDU, values,
				BaseColumns._ID + " = ?", new String[] { uri.getPathSegments().get(0) });
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Cannot delete " + uri);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String path = null;
		if (sURLMatcher.match(uri) == MMS_PART_ID) {
			Cursor c = query(uri, new String[] { Part._DATA }, null, null, null);
			if (c.moveToFirst()) {
				path = c.getString(0);
			}
			c.close();
		}
		// Also reached for a part id with no row, and for a text part whose _data is null.
		if (path == null) {
			throw new FileNotFoundException("No file for " + uri);
		}
		// The mode string sets access: "r" opens read-only, and "w" creates or truncates the file.
		// ContentResolver.openOutputStream, used by PduPersister.write, opens with "w".
		return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, "mms.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Each column that PduPersister copies for a message, address or part has a column
			// here, so the rows it inserts fit. pdu has no thread_id, which matches what
			// PduPersister leaves out.
			db.execSQL("CREATE TABLE " + TABLE_PDU + " (" + BaseColumns._ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + Mms.MESSAGE_TYPE + " INTEGER, "
					+ Mms.MESSAGE_BOX + " INTEGER, " + Mms.DATE + " INTEGER, " + Mms.DATE_SENT
					+ " INTEGER DEFAULT 0, " + Mms.READ + " INTEGER DEFAULT 0, " + Mms.SEEN
					+ " INTEGER DEFAULT 0, " + Mms.MESSAGE_ID + " TEXT, " + Mms.SUBJECT + " TEXT, "
					+ Mms.SUBJECT_CHARSET + " INTEGER, " + Mms.CONTENT_TYPE + " TEXT, "
					+ Mms.CONTENT_LOCATION + " TEXT, " + Mms.EXPIRY + " INTEGER, "
					+ Mms.MESSAGE_CLASS + " TEXT, " + Mms.MMS_VERSION + " INTEGER, "
					+ Mms.MESSAGE_SIZE + " INTEGER, " + Mms.PRIORITY + " INTEGER, "
					+ Mms.READ_REPORT + " INTEGER, " + Mms.DELIVERY_REPORT + " INTEGER, "
					+ Mms.STATUS + " INTEGER, " + Mms.TRANSACTION_ID + " TEXT, " + Mms.LOCKED
					+ " INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE " + TABLE_ADDR + " (" + BaseColumns._ID
					+ " INTEGER PRIMARY KEY, " + Addr.MSG_ID + " INTEGER, " + Addr.ADDRESS
					+ " TEXT, " + Addr.TYPE + " INTEGER, " + Addr.CHARSET + " INTEGER)");
			db.execSQL("CREATE TABLE " + TABLE_PART + " (" + BaseColumns._ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + Part.MSG_ID + " INTEGER, "
					+ Part.SEQ + " INTEGER DEFAULT 0, " + Part.CONTENT_TYPE + " TEXT, " + Part.NAME
					+ " TEXT, " + Part.CHARSET + " INTEGER, " + Part.CONTENT_DISPOSITION + " TEXT, "
					+ Part.FILENAME + " TEXT, " + Part.CONTENT_ID + " TEXT, "
					+ Part.CONTENT_LOCATION + " TEXT, " + Part.CT_START + " INTEGER, "
					+ Part.CT_TYPE + " TEXT, " + Part._DATA + " TEXT, " + Part.TEXT + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
