package com.mivavan.mmslib.com.android.mms.transaction;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Mms.Part;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.RetrieveConf;
import com.mivavan.mmslib.com.android.mms.util.DownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Takes the download requests for MMS not yet downloaded (extras "uri" of the notification and
 * "type" 1, retrieve): marks the message as downloading, the state DownloadManager reports, fetches
 * the m-retrieve.conf from the MMS centre at the notification's content location and stores the
 * message with its parts in place of the notification. A failed download leaves the notification,
 * back to not downloading. Observers of the store are told either way.
 */
public class TransactionService extends Service {

	/** When set, content locations are fetched from this MMS centre instead (tests use a local one). */
	public static final String MMSC_URL_PROPERTY = "secretbox.mmsc.url";

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// 1: retrieve
		if (intent != null && intent.getIntExtra("type", -1) == 1) {
			final Uri uri = Uri.parse(intent.getStringExtra("uri"));
			ContentValues values = new ContentValues(1);
			// Marked downloading before the background work starts, so DownloadManager reports it
			// at once.
			values.put(Mms.STATUS, DownloadManager.STATE_DOWNLOADING);
			getContentResolver().update(uri, values, null, null);
			// The network fetch runs off the main thread; this start is stopped only when it ends.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					retrieve(uri);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// stopSelf(startId) stops the service only if no later start came in
					// meanwhile.
					stopSelf(startId);
				}
			}.execute();
			// NOT_STICKY: a killed process is not restarted for this request.
			return START_NOT_STICKY;
		}
		// Any other type, or a null intent, only stops this start.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private void retrieve(Uri uri) {
		ContentResolver cr = getContentResolver();
		try {
			String location = null;
			Cursor c = cr.query(uri, new String[] { Mms.CONTENT_LOCATION }, null, null, null);
			try {
				// With no row, location stays null, new URL throws, and the failure path runs.
				if (c.moveToFirst()) {
					location = c.getString(0);
				}
			} finally {
				c.close();
			}
			// A reply that is not a retrieve-conf throws ClassCastException and takes the failure
			// path.
			RetrieveConf conf = (RetrieveConf) new PduParser(fetch(location), true).parse();

			PduBody body = conf.getBody();
			for (int i = 0; i < body.getPartsNum(); i++) {
				PduPart part = body.getPart(i);
				String type = new String(part.getContentType());
				ContentValues values = new ContentValues();
				// SEQ keeps the parts in PDU order, starting at 0.
				values.put(Part.SEQ, i);
				values.put(Part.CONTENT_TYPE, type);
				values.put(Part.CHARSET, part.getCharset());
				putString(values, Part.NAME, part.getName());
				putString(values, Part.FILENAME, part.getFilename());
				putString(values, Part.CONTENT_ID, part.getContentId());
				putString(values, Part.CONTENT_LOCATION, part.getContentLocation());
				// Text and SMIL keep their text in the row, the rest their bytes in the part's file.
				if (type.equals("text/plain") || type.equals("application/smil")) {
					values.put(Part.TEXT, new EncodedStringValue(part.getCharset(), part.getData())
							.getString());
					cr.insert(Uri.withAppendedPath(uri, "part"), values);
				} else {
					// insert returns the new part's uri, and the bytes go into that part's file.
					OutputStream out = cr.openOutputStream(cr.insert(Uri.withAppendedPath(uri,
							"part"), values));
					try {
						out.write(part.getData());
					} finally {
						out.close();
					}
				}
			}

			// The message row is rewritten only after all parts are stored.
			ContentValues values = new ContentValues();
			values.put(Mms.MESSAGE_TYPE, conf.getMessageType());
			values.put(Mms.DATE, conf.getDate());
			if (conf.getSubject() != null) {
				values.put(Mms.SUBJECT, conf.getSubject().getString());
			}
			putString(values, Mms.MESSAGE_ID, conf.getMessageId());
			putString(values, Mms.CONTENT_TYPE, conf.getContentType());
			// A null status marks the download done.
			values.putNull(Mms.STATUS);
			cr.update(uri, values, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			ContentValues values = new ContentValues(1);
			// Parts already inserted stay; only the status goes back to unstarted.
			values.put(Mms.STATUS, DownloadManager.STATE_UNSTARTED);
			cr.update(uri, values, null, null);
		}
		cr.notifyChange(uri, null);
	}

	/** The PDU at the content location, from the MMS centre the setting names if set. */
	private static byte[] fetch(String location) throws IOException {
		URL url = new URL(location);
		String mmsc = System.getProperty(MMSC_URL_PROPERTY);
		if (mmsc != null) {
			// The location's path and query are kept and resolved against the MMS centre, whose
			// host replaces the location's.
			url = new URL(new URL(mmsc), url.getFile());
		}
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 only at end of stream; a 0-byte read loops again.
			while ((n = in.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			connection.disconnect();
		}
	}

	private static void putString(ContentValues values, String key, byte[] value) {
		if (value != null) {
			// Decoded with the platform default charset.
			values.put(key, new String(value));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started only, never bound.
		return null;
	}
}
