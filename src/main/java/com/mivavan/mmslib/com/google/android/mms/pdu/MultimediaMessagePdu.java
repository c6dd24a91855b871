package com.mivavan.mmslib.com.google.android.mms.pdu;

import android.content.ContentValues;
import android.net.Uri;

import java.util.ArrayList;

/**
 * A downloaded or sent MMS: the message with its parts. Each part is its part row (framework
 * names, android.provider.Telephony.Mms.Part) and, for parts kept in a file, the file's bytes;
 * text parts keep their text in the row.
 */
public class MultimediaMessagePdu extends GenericPdu {

	/**
	 * The three lists run in parallel: index i in each is the same part, so they must grow
	 * together.
	 */
	final ArrayList<ContentValues> mParts = new ArrayList<ContentValues>();
	final ArrayList<Uri> mPartUris = new ArrayList<Uri>();
	final ArrayList<byte[]> mPartData = new ArrayList<byte[]>();

	MultimediaMessagePdu(ContentValues values, ArrayList<ContentValues> addresses) {
		super(values, addresses);
	}

	public int getPartCount() {
		return mParts.size();
	}

	public ContentValues getPart(int index) {
		// Valid indexes run from 0 to getPartCount() - 1; others throw IndexOutOfBoundsException.
		return mParts.get(index);
	}

	/** The part in the store the message was loaded from. */
	public Uri getPartUri(int index) {
		return mPartUris.get(index);
	}

	/** The part's file bytes, null for a part held as text. */
	public byte[] getPartData(int index) {
		return mPartData.get(index);
	}
}
