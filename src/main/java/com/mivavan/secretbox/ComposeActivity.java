package com.mivavan.secretbox;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.mms.ui.MessageItem;

import java.util.ArrayList;

/**
 * The private conversation with one number.
 */
public class ComposeActivity extends Activity {

	private static final Uri PRIVATE_MMS_URI = Uri.parse("content://com.mivavan.secretbox.mms");

	/**
	 * The private MMS exchanged with this number, oldest first. A message that fails to load is
	 * skipped.
	 */
	public static ArrayList<MessageItem> loadMMS(Context context, String number) {
		ArrayList<MessageItem> result = new ArrayList<MessageItem>();
		Cursor cursor = context.getContentResolver().query(PRIVATE_MMS_URI, MessageItem.PROJECTION,
				"_id IN (SELECT msg_id FROM addr WHERE address = ?)", new String[] { number }, "date");
		if (cursor == null) {
			return result;
		}
		try {
			MessageItem.ColumnsMap columns = new MessageItem.ColumnsMap();
			while (cursor.moveToNext()) {
				try {
					result.add(new MessageItem(context, cursor, columns));
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} finally {
			cursor.close();
		}
		return result;
	}
}
