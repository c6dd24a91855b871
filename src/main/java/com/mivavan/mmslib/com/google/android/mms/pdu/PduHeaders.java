package com.mivavan.mmslib.com.google.android.mms.pdu;

/**
 * Values of the m_type column (X-Mms-Message-Type) and of the addr rows' type column.
 */
public class PduHeaders {

	/** The type of the sender's addr row. */
	public static final int FROM = 0x89;

	/**
	 * 0x80 is also DownloadManager.STATE_UNSTARTED, but the two values live in different columns.
	 */
	public static final int MESSAGE_TYPE_SEND_REQ = 0x80;
	/** A notification indication: the MMS is announced but not downloaded yet. */
	public static final int MESSAGE_TYPE_NOTIFICATION_IND = 0x82;
	public static final int MESSAGE_TYPE_RETRIEVE_CONF = 0x84;
}
