package com.mivavan.mmslib.com.google.android.mms.pdu;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * An MMS not downloaded yet (m_type 130): its row holds where and until when it can be fetched
 * (ct_l, exp) and its size (m_size), and it has no parts.
 */
public class NotificationInd extends GenericPdu {

	/**
	 * Holds only the row and addresses; parts exist once the message is downloaded.
	 */
	NotificationInd(ContentValues values, ArrayList<ContentValues> addresses) {
		super(values, addresses);
	}
}
