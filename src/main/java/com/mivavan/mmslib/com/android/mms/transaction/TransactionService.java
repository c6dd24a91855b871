package com.mivavan.mmslib.com.android.mms.transaction;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Telephony.Mms;

import com.mivavan.mmslib.com.android.mms.util.DownloadManager;

/**
 * Takes the download requests for MMS not yet downloaded (extras "uri" of the notification and
 * "type" 1, retrieve) and marks the message as downloading, the state DownloadManager reports.
 * Fetching the message from the carrier's MMS centre is not part of this app.
 */
public class TransactionService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 1: retrieve
		if (intent != null && intent.getIntExtra("type", -1) == 1) {
			ContentValues values = new ContentValues(1);
			values.put(Mms.STATUS, DownloadManager.STATE_DOWNLOADING);
			getContentResolver().update(Uri.parse(intent.getStringExtra("uri")), values, null, null);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
