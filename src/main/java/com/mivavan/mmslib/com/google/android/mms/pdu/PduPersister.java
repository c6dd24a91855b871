package com.mivavan.mmslib.com.google.android.mms.pdu;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Mms.Addr;
import android.provider.Telephony.Mms.Part;

import com.mivavan.mmslib.com.google.android.mms.MmsException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Loads one MMS from an MMS store and writes it into another, through the stores' content URIs in
 * the framework's layout: the message at content://AUTHORITY/ID, its addresses at .../ID/addr, its
 * parts at .../ID/part, and a part's file at content://AUTHORITY/part/PART_ID. The same code reads
 * the phone's content://mms and the app's own store.
 */
public class PduPersister {

	/** The pdu columns an MMS is copied with; the store's _id and thread_id are not carried. */
	static final String[] PDU_COLUMNS = { Mms.MESSAGE_TYPE, Mms.MESSAGE_BOX, Mms.DATE, Mms.DATE_SENT,
			Mms.READ, Mms.SEEN, Mms.MESSAGE_ID, Mms.SUBJECT, Mms.SUBJECT_CHARSET, Mms.CONTENT_TYPE,
			Mms.CONTENT_LOCATION, Mms.EXPIRY, Mms.MESSAGE_CLASS, Mms.MMS_VERSION, Mms.MESSAGE_SIZE,
			Mms.PRIORITY, Mms.READ_REPORT, Mms.DELIVERY_REPORT, Mms.STATUS, Mms.TRANSACTION_ID,
			Mms.LOCKED };
	static final String[] ADDR_COLUMNS = { Addr.ADDRESS, Addr.TYPE, Addr.CHARSET };
	static final String[] PART_COLUMNS = { Part.SEQ, Part.CONTENT_TYPE, Part.NAME, Part.CHARSET,
			Part.CONTENT_DISPOSITION, Part.FILENAME, Part.CONTENT_ID, Part.CONTENT_LOCATION,
			Part.CT_START, Part.CT_TYPE, Part.TEXT };

	final ContentResolver mContentResolver;

	PduPersister(Context context) {
		mContentResolver = context.getContentResolver();
	}

	public static PduPersister getPduPersister(Context context) {
		return new PduPersister(context);
	}

	/**
	 * Reads the MMS at this URI with its addresses and parts, part files included. A notification
	 * indication loads as NotificationInd, a received or sent message as MultimediaMessagePdu.
	 */
	public GenericPdu load(Uri uri) throws MmsException {
		ContentValues values;
		// A null projection reads every column; copy keeps only PDU_COLUMNS, so the source's _id
		// and thread_id never reach the copy.
		Cursor c = mContentResolver.query(uri, null, null, null, null);
		try {
			// A null cursor and a URI with no row both end in MmsException.
			if (c == null || !c.moveToFirst()) {
				throw new MmsException("Bad uri: " + uri);
			}
			values = copy(c, PDU_COLUMNS);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		Integer type = values.getAsInteger(Mms.MESSAGE_TYPE);
		// A row without message_type is refused before any address or part is read.
		if (type == null) {
			throw new MmsException("Not an MMS: " + uri);
		}

		ArrayList<ContentValues> addresses = new ArrayList<ContentValues>();
		// When the store gives no address cursor, the message loads with no addresses rather than
		// failing.
		c = mContentResolver.query(Uri.withAppendedPath(uri, "addr"), null, null, null, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					addresses.add(copy(c, ADDR_COLUMNS));
				}
			} finally {
				c.close();
			}
		}

		// Only a notification, a send request or a retrieved message loads, and a NotificationInd
		// never gets parts.
		switch (type) {
		case PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND:
			return new NotificationInd(values, addresses);
		case PduHeaders.MESSAGE_TYPE_SEND_REQ:
		case PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF:
			MultimediaMessagePdu pdu = new MultimediaMessagePdu(values, addresses);
			loadParts(uri, pdu);
			return pdu;
		default:
			throw new MmsException("Unsupported PDU type: " + type);
		}
	}

	private void loadParts(Uri uri, MultimediaMessagePdu pdu) throws MmsException {
		Cursor c = mContentResolver.query(Uri.withAppendedPath(uri, "part"), null, null, null, null);
		if (c == null) {
			return;
		}
		try {
			// This is -1 when the part table has no _data column, and every part then loads with
			// null data.
			int dataColumn = c.getColumnIndex(Part._DATA);
			while (c.moveToNext()) {
				// The file URI takes the source's authority, so the bytes come from the store the
				// row came from. A row without _id throws.
				Uri partUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
						.authority(uri.getAuthority()).appendPath("part")
						.appendPath(c.getString(c.getColumnIndexOrThrow(BaseColumns._ID))).build();
				byte[] data = null;
				// Parts kept in a file name it in _data; text parts hold their text in the row.
				if (dataColumn >= 0 && !c.isNull(dataColumn)) {
					data = read(partUri);
				}
				// The three lists grow together, so index i of each is the same part; restore
				// pairs them by that index.
				pdu.mParts.add(copy(c, PART_COLUMNS));
				pdu.mPartUris.add(partUri);
				pdu.mPartData.add(data);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Writes the MMS into the store at dest (a box such as content://AUTHORITY/inbox, or the whole
	 * store, where the message keeps its own box) with its addresses and parts, and returns the new
	 * message's URI.
	 */
	public Uri restore(GenericPdu pdu, Uri dest) throws MmsException {
		// mValues holds no _id, so dest assigns a new one. A box URI of MmsProvider also
		// overwrites msg_box.
		Uri uri = mContentResolver.insert(dest, pdu.mValues);
		if (uri == null) {
			throw new MmsException("Failed to persist the MMS to " + dest);
		}
		for (ContentValues address : pdu.mAddresses) {
			mContentResolver.insert(Uri.withAppendedPath(uri, "addr"), address);
		}
		if (pdu instanceof MultimediaMessagePdu) {
			MultimediaMessagePdu mm = (MultimediaMessagePdu) pdu;
			for (int i = 0; i < mm.getPartCount(); i++) {
				// The part row must exist before its bytes, since the store names the file (_data)
				// when the row is inserted. A throw here leaves the message and the rows already
				// written in dest.
				Uri partUri = mContentResolver.insert(Uri.withAppendedPath(uri, "part"), mm.getPart(i));
				if (partUri == null) {
					throw new MmsException("Failed to persist a part to " + uri);
				}
				// Null data marks a text part, whose text travels in the row.
				if (mm.getPartData(i) != null) {
					write(partUri, mm.getPartData(i));
				}
			}
		}
		return uri;
	}

	/** The given columns of the cursor's row that the row has and holds a value in. */
	private static ContentValues copy(Cursor c, String[] columns) {
		ContentValues values = new ContentValues();
		for (String column : columns) {
			int i = c.getColumnIndex(column);
			// Missing and null columns are left out, so the destination's column defaults apply.
			if (i < 0 || c.isNull(i)) {
				continue;
			}
			// Integers are copied as Long and blobs as byte[]; floats and text are copied as
			// String.
			switch (c.getType(i)) {
			case Cursor.FIELD_TYPE_INTEGER:
				values.put(column, c.getLong(i));
				break;
			case Cursor.FIELD_TYPE_BLOB:
				values.put(column, c.getBlob(i));
				break;
			default:
				values.put(column, c.getString(i));
				break;
			}
		}
		return values;
	}

	private byte[] read(Uri partUri) throws MmsException {
		try {
			InputStream in = mContentResolver.openInputStream(partUri);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				// The whole part is held in memory; the loop stops at end of stream (-1).
				while ((n = in.read(buffer)) >= 0) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A missing part file arrives as FileNotFoundException, an IOException, and is wrapped
			// like any other.
			throw new MmsException(e);
		}
	}

	private void write(Uri partUri, byte[] data) throws MmsException {
		try {
			OutputStream out = mContentResolver.openOutputStream(partUri);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new MmsException(e);
		}
	}
}
