package com.mivavan.mmslib.com.android.mms.util;

import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Mms;

import com.mivavan.mmslib.MmsApp;

/**
 * The download state of MMS not yet downloaded, kept in their message row's st column.
 */
public class DownloadManager {

	public static final int STATE_UNSTARTED = 0x80;
	public static final int STATE_DOWNLOADING = 0x81;

	private static DownloadManager sInstance;

	public static DownloadManager getInstance() {
		// Created on first use without locking; it holds no state, so a second instance changes
		// nothing.
		if (sInstance == null) {
			sInstance = new DownloadManager();
		}
		return sInstance;
	}

	/** The state of the message at this URI; one with no state yet is unstarted. */
	public int getState(Uri uri) {
		Cursor c = MmsApp.getApplication().getContentResolver().query(uri,
				new String[] { Mms.STATUS }, null, null, null);
		// A null cursor or no row also counts as unstarted.
		if (c != null) {
			try {
				if (c.moveToFirst() && !c.isNull(0)) {
					return c.getInt(0);
				}
			} finally {
				c.close();
			}
		}
		return STATE_UNSTARTED;
	}
}
