/*
 * Shows the private conversation with one number and sends SMS to it. reloadData rebuilds mData
 * each time from two fresh lists: the number's private logs from DbHelper and its private MMS from
 * MmsProvider, merged by time. It runs after onCreate, after each send, on each NEW_LOG broadcast
 * for this number and on each change in the private MMS store. The receiver and the observer are
 * registered in onCreate and unregistered in onDestroy.
 */
package com.mivavan.secretbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.mms.ui.MessageItem;
import com.mivavan.common.actionbar.ActionBar;
import com.mivavan.mmslib.provider.MmsProvider;
import com.mivavan.secretbox.adapter.ComposeExAdapter;
import com.mivavan.secretbox.adapter.EmoticonAdapter;
import com.mivavan.secretbox.db.DbHelper;
import com.mivavan.secretbox.model.LogEntry;
import com.mivavan.secretbox.theme.ConvTheme;
import com.mivavan.secretbox.theme.SMSThemeManager;
import com.mivavan.secretbox.util.SpannableStringBuilders;
import com.mivavan.secretbox.util.TimeUtils;

import java.util.ArrayList;

/**
 * The private conversation with one number (extras "NAME" and "NUMBER"): its private logs and MMS
 * oldest first, and a box to send an SMS to the number. Always returns RESULT_OK, so the list
 * reloads.
 */
public class ComposeActivity extends Activity implements View.OnClickListener {

	private static final Uri PRIVATE_MMS_URI = MmsProvider.CONTENT_URI;
	private static final int REQUEST_TEMPLATE = 1;

	private String mNumber;
	private ListView mListView;
	private EditText mMessage;
	private ArrayList<Object> mData = new ArrayList<Object>();
	private ComposeExAdapter mAdapter;

	/** The receivers and the call-log watcher announce each private log they store. */
	private BroadcastReceiver mNewLogReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogEntry log = intent.getParcelableExtra("_LOG");
			// This is an exact string comparison, so a log whose address is written differently
			// from the NUMBER extra does not reload. loadMMS, by contrast, matches numbers
			// loosely.
			if (mNumber.equals(log.mAddress)) {
				reloadData();
			}
		}
	};

	/** A downloaded MMS replaces its notification in the private MMS store. */
	private ContentObserver mMmsObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			reloadData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compose_activity);

		mNumber = getIntent().getStringExtra("NUMBER");
		((ActionBar) findViewById(R.id.actionbar)).getTitleView().setText(
				getIntent().getStringExtra("NAME"));

		mListView = (ListView) findViewById(R.id.listview);
		mMessage = (EditText) findViewById(R.id.txtMessage);
		findViewById(R.id.btnSend).setOnClickListener(this);
		findViewById(R.id.btnTemplate1).setOnClickListener(this);
		findViewById(R.id.imgEmoticon1).setOnClickListener(this);

		ConvTheme theme = (ConvTheme) SMSThemeManager.getInstance(this).getChosenTheme(ConvTheme.class);
		if (theme != null) {
			theme.setBackgroundToView(findViewById(R.id.root_view), theme.activity_background);
		}

		mAdapter = new ComposeExAdapter(this, mData);
		mListView.setAdapter(mAdapter);

		registerReceiver(mNewLogReceiver, new IntentFilter("com.mivavan.secretbox.NEW_LOG"));
		// Passing true also watches descendants, so a change notified under a message or part URI
		// triggers reloadData too.
		getContentResolver().registerContentObserver(PRIVATE_MMS_URI, true, mMmsObserver);

		// Set before any action, so leaving with Back still returns OK.
		setResult(RESULT_OK);
		reloadData();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mNewLogReceiver);
		getContentResolver().unregisterContentObserver(mMmsObserver);
		super.onDestroy();
	}

	/**
	 * Merges the private logs and the private MMS of the number by time, and clears the contact's
	 * unread mark since they are now shown.
	 */
	private void reloadData() {
		ArrayList<LogEntry> logs = DbHelper.queryPrivateSMS(this, "mnumber = ?",
				new String[] { mNumber }, false, true);
		ArrayList<MessageItem> mms = loadMMS(this, mNumber);
		mData.clear();
		// Merges two lists that are both oldest first; an MMS with the same time as a log goes
		// before it. Example: logs at 10 and 30 and MMS at 10, 20 and 40 give MMS 10, log 10, MMS
		// 20, log 30, MMS 40.
		int j = 0;
		for (LogEntry log : logs) {
			while (j < mms.size() && mms.get(j).mTimestampL <= log.mCreated) {
				mData.add(mms.get(j++));
			}
			mData.add(log);
		}
		// Appends the MMS newer than the last log, or all of them when there are no logs.
		mData.addAll(mms.subList(j, mms.size()));
		mAdapter.notifyDataSetChanged();

		DbHelper.getInstance(this).updateContactUnreadState(mNumber, DbHelper.FALSE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSend) {
			String text = mMessage.getText().toString();
			if (TextUtils.isEmpty(text)) {
				Toast.makeText(this, R.string.empty_text, Toast.LENGTH_SHORT).show();
				return;
			}
			// The intents are null, so no sent or delivery result comes back, and the private log
			// below is written as sent right away.
			SmsManager.getDefault().sendTextMessage(mNumber, null, text, null, null);
			DbHelper.addPrivate(this, text, mNumber, LogEntry.TYPE_SENT, TimeUtils.getTime());
			mMessage.setText("");
			reloadData();
		} else if (v.getId() == R.id.btnTemplate1) {
			startActivityForResult(new Intent(this, TemplateActivity.class), REQUEST_TEMPLATE);
		} else if (v.getId() == R.id.imgEmoticon1) {
			new AlertDialog.Builder(this).setAdapter(new EmoticonAdapter(this),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which indexes CHARACTER, filled when the EmoticonAdapter above was
							// built.
							insertText(EmoticonAdapter.CHARACTER[which]);
						}
					}).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_TEMPLATE && resultCode == RESULT_OK) {
			insertText(data.getStringExtra("android.intent.extra.TEMPLATE"));
		}
	}

	/** Appends to the message, emoticons shown as their images. */
	private void insertText(String text) {
		mMessage.setText(SpannableStringBuilders.Stringfilter(this, mMessage.getText().toString()
				+ text));
		// setText replaced the whole content, so the cursor is put back at the end.
		mMessage.setSelection(mMessage.length());
	}

	/**
	 * The private MMS exchanged with this number in any written form, oldest first. A message that
	 * fails to load is skipped.
	 */
	public static ArrayList<MessageItem> loadMMS(Context context, String number) {
		ArrayList<MessageItem> result = new ArrayList<MessageItem>();
		// A message matches when any of its addr rows holds the number loosely, whatever that
		// address's type. SAME_NUMBER's single ? takes the number, and results are ordered by the
		// pdu date column.
		Cursor cursor = context.getContentResolver().query(PRIVATE_MMS_URI, MessageItem.PROJECTION,
				"_id IN (SELECT msg_id FROM addr WHERE "
						+ String.format(DbHelper.SAME_NUMBER, "address") + ")", new String[] { number }, "date");
		if (cursor == null) {
			return result;
		}
		try {
			MessageItem.ColumnsMap columns = new MessageItem.ColumnsMap();
			while (cursor.moveToNext()) {
				// Catching Throwable for each row keeps one message that fails to load from hiding
				// the rest.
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
