// Stands in for the stock Android Mms app's MessageItem (com.android.mms.ui), which no registry
// serves: one MMS of a conversation, built from a cursor row of PROJECTION, its parts read for the
// body and the thumbnail.
package com.android.mms.ui;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Mms.Part;

import com.mivavan.mmslib.com.google.android.mms.MmsException;
import com.mivavan.mmslib.com.google.android.mms.pdu.GenericPdu;
import com.mivavan.mmslib.com.google.android.mms.pdu.MultimediaMessagePdu;
import com.mivavan.mmslib.com.google.android.mms.pdu.PduPersister;

public class MessageItem {

	/**
	 * Read from the phone's conversation rows (content://mms-sms/messages/byphone/NUMBER, where SMS
	 * rows have no m_type) and from an MMS store's pdu rows.
	 */
	public static final String[] PROJECTION = { BaseColumns._ID, Mms.MESSAGE_TYPE, Mms.MESSAGE_BOX,
			Mms.DATE, Mms.SUBJECT, Mms.MESSAGE_SIZE };

	/** The columns' places in PROJECTION. */
	public static class ColumnsMap {
		public int mColumnMsgId = 0;
		public int mColumnMmsMessageType = 1;
		public int mColumnMmsMessageBox = 2;
		public int mColumnMmsDate = 3;
		public int mColumnMmsSubject = 4;
		public int mColumnMmsMessageSize = 5;
	}

	public int mMessageType;
	public Uri mMessageUri;
	public long mTimestampL;
	public int mMessageSize;
	public int mBoxId;
	public String mAddress;
	public String mBody;
	public String mSubject;
	public MultimediaMessagePdu mSlideshow;
	/** 0: text only, 1: image, 2: video, 3: audio, 4: slideshow (more than one of these). */
	public int mAttachmentType;

	public MessageItem(Context context, Cursor cursor, ColumnsMap columns) throws MmsException {
		long id = cursor.getLong(columns.mColumnMsgId);
		mMessageType = cursor.getInt(columns.mColumnMmsMessageType);
		mBoxId = cursor.getInt(columns.mColumnMmsMessageBox);
		if (isSms()) {
			mMessageUri = ContentUris.withAppendedId(android.provider.Telephony.Sms.CONTENT_URI, id);
			return;
		}
		// The row's store is the one the cursor reports changes of; the phone's conversation rows
		// come from content://mms.
		Uri store = cursor.getNotificationUri();
		if (store == null || "mms-sms".equals(store.getAuthority())) {
			store = Mms.CONTENT_URI;
		}
		mMessageUri = ContentUris.withAppendedId(store, id);
		// MMS dates are in seconds.
		mTimestampL = cursor.getLong(columns.mColumnMmsDate) * 1000L;
		mSubject = cursor.getString(columns.mColumnMmsSubject);
		mMessageSize = cursor.getInt(columns.mColumnMmsMessageSize);

		GenericPdu pdu = PduPersister.getPduPersister(context).load(mMessageUri);
		mAddress = pdu.getFrom();
		if (pdu instanceof MultimediaMessagePdu) {
			mSlideshow = (MultimediaMessagePdu) pdu;
			StringBuilder body = new StringBuilder();
			int media = 0;
			for (int i = 0; i < mSlideshow.getPartCount(); i++) {
				ContentValues part = mSlideshow.getPart(i);
				String type = String.valueOf(part.getAsString(Part.CONTENT_TYPE));
				if (type.equals("text/plain") && part.getAsString(Part.TEXT) != null) {
					body.append(part.getAsString(Part.TEXT));
				} else if (type.startsWith("image/")) {
					mAttachmentType = 1;
					media++;
				} else if (type.startsWith("video/")) {
					mAttachmentType = 2;
					media++;
				} else if (type.startsWith("audio/")) {
					mAttachmentType = 3;
					media++;
				}
			}
			if (media > 1) {
				mAttachmentType = 4;
			}
			mBody = body.toString();
		}
	}

	public boolean isSms() {
		return mMessageType == 0;
	}

	public boolean isFailedMessage() {
		return mBoxId == Mms.MESSAGE_BOX_FAILED;
	}

	public boolean isSending() {
		return mBoxId == Mms.MESSAGE_BOX_OUTBOX;
	}
}
