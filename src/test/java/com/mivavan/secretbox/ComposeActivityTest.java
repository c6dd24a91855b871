/*
 * Drives ComposeActivity under Robolectric against the app's private store, checking how the
 * conversation with one private contact is built, themed, updated and replied to. Each test seeds
 * DbHelper rows or private MMS provider rows first, then opens the screen through open() with the
 * same NAME and NUMBER extras the list passes. The screen reads its rows only when it is set up,
 * so seeding must come before open(); the one exception is the NEW_LOG broadcast test. The public
 * row(), text(), privateMms() and PNG helpers give other tests the same way of reading list rows
 * and seeding MMS.
 */
package com.mivavan.secretbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Mms.Addr;
import android.provider.Telephony.Mms.Part;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.common.theme.db.ThemeDbHelper;
import com.mivavan.common.theme.model.ThemeInfo;
import com.mivavan.secretbox.conf.Configuration;
import com.mivavan.secretbox.db.DbHelper;
import com.mivavan.secretbox.model.Address;
import com.mivavan.secretbox.model.Contact;
import com.mivavan.secretbox.model.LogEntry;
import com.mivavan.secretbox.model.Template;
import com.mivavan.secretbox.theme.SMSThemeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;

/** The private conversation with 5550100, opened as the list opens it. */
@RunWith(RobolectricTestRunner.class)
public class ComposeActivityTest {

	/**
	 * The conversation's number; setUp stores it as Ann's only phone, and the test that sends a
	 * reply expects it as the SMS destination.
	 */
	static final String NUMBER = "5550100";
	/** A 1x1 PNG. */
	public static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	/**
	 * A fresh Application per test, taken in setUp after the singletons are cleared.
	 */
	Application app;
	DbHelper db;

	@Before
	public void setUp() {
		// Configuration, SMSThemeManager and ThemeDbHelper keep static instances, and Robolectric
		// creates a new Application for each test. Nulling them first makes each one rebuild
		// against this test's Application instead of carrying over the last test's state.
		ReflectionHelpers.setStaticField(Configuration.class, "instance", null);
		ReflectionHelpers.setStaticField(SMSThemeManager.class, "mInstance", null);
		ReflectionHelpers.setStaticField(ThemeDbHelper.class, "mInstance", null);
		app = RuntimeEnvironment.getApplication();
		db = DbHelper.getInstance(app);
		Contact contact = new Contact();
		contact.mName = "Ann";
		Address phone = new Address();
		phone.mAddress = NUMBER;
		phone.mType = Address.TYPE_PHONE;
		contact.mPhones.add(phone);
		// Ann has to exist in the private contact table before any test seeds her logs or the
		// unread mark.
		db.addPrivate_Contact(contact);
	}

	/**
	 * setup() runs create, start and resume, so the list is already filled with whatever was
	 * stored before this call.
	 */
	ComposeActivity open() {
		return Robolectric.buildActivity(ComposeActivity.class, new Intent(app, ComposeActivity.class)
				.putExtra("NAME", "Ann").putExtra("NUMBER", NUMBER)).setup().get();
	}

	static int rows(Activity compose) {
		return ((ListView) compose.findViewById(R.id.listview)).getAdapter().getCount();
	}

	/** The row view the list shows at this position. */
	public static View row(Activity compose, int position) {
		ListView list = (ListView) compose.findViewById(R.id.listview);
		// A ListView under Robolectric has no child views until it is laid out; populateItems()
		// creates them, so getChildAt works for visible positions.
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	public static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theConversationWearsTheChosenTheme() {
		// Picking theme2.xml happens before the conversation opens, because the text colour and
		// the root background are read from the chosen theme while the screen is set up.
		SMSThemeManager themes = SMSThemeManager.getInstance(app);
		for (ThemeInfo info : themes.getThemeList())
			if ("theme2.xml".equals(info.fileName))
				themes.setChosenTheme(info);
		DbHelper.addPrivate(app, "on my way", NUMBER, LogEntry.TYPE_SENT, System.currentTimeMillis());

		ComposeActivity compose = open();
		TextView content = (TextView) row(compose, 0).findViewById(R.id.textContentSMS);

		// The expected colour and background resource are the ones the theme2.xml theme gives a
		// sent message and the conversation root.
		assertEquals(0xFF0D47A1, content.getCurrentTextColor());
		assertEquals(R.drawable.light_blue_background,
				shadowOf(compose.findViewById(R.id.root_view).getBackground()).getCreatedFromResId());
	}

	@Test
	public void showsThePrivateSmsAndCallsInOrderAndClearsTheUnreadMark() {
		// The timestamps, oldest first, are the inbox SMS at now-3000, the missed call at
		// now-2000, the SMS for 5550999 at now-1500 and the sent SMS at now-1000. The list is
		// expected to keep that time order and to show Ann's three entries only.
		long now = System.currentTimeMillis();
		DbHelper.addPrivate(app, "are you there?", NUMBER, LogEntry.TYPE_INBOX, now - 3000);
		DbHelper.addPrivate(app, "call me", NUMBER, LogEntry.TYPE_SENT, now - 1000);
		DbHelper.addPrivate(app, "not this one", "5550999", LogEntry.TYPE_INBOX, now - 1500);
		LogEntry call = new LogEntry();
		call.mAddress = NUMBER;
		call.mType = LogEntry.TYPE_MISSED_CALL;
		call.mCreated = now - 2000;
		ArrayList<LogEntry> calls = new ArrayList<LogEntry>();
		calls.add(call);
		// Calls go in through insertLogs rather than addPrivate, yet they must show up in the same
		// list as the SMS.
		DbHelper.insertLogs(app, calls);
		// Marks the conversation unread; opening it must clear the mark again.
		db.updateContactUnreadState(NUMBER, DbHelper.TRUE);

		ComposeActivity compose = open();

		assertEquals("Ann", text(compose.findViewById(R.id.actionbar), R.id.actionbar_title));
		// Three rows, not four, because the SMS for 5550999 belongs to another number and is left
		// out.
		assertEquals(3, rows(compose));
		assertEquals("are you there?", text(row(compose, 0), R.id.textContentSMS));
		// A missed call at position 1 is shown as "Received call", and its indicator is visible.
		assertEquals("Received call", text(row(compose, 1), R.id.textContentSMS));
		assertEquals(View.VISIBLE, row(compose, 1).findViewById(R.id.indicator).getVisibility());
		assertEquals("call me", text(row(compose, 2), R.id.textContentSMS));
		// updateContactUnreadState writes the unread flag to the contact's mCreated field, so once
		// the screen has opened, that field reads FALSE again.
		assertEquals(DbHelper.FALSE, db.queryContact(NUMBER).mCreated);
		compose.finish();
		// Finishing the screen must hand RESULT_OK back to whoever opened it.
		assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());
	}

	@Test
	public void sendsAReplyAndKeepsItButNotAnEmptyOne() {
		ComposeActivity compose = open();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		EditText message = (EditText) compose.findViewById(R.id.txtMessage);

		// With the field empty, a tap on Send must not hand anything to SmsManager.
		compose.findViewById(R.id.btnSend).performClick();
		assertNull(sms.getLastSentTextMessageParams());

		message.setText("on my way");
		compose.findViewById(R.id.btnSend).performClick();

		assertEquals(NUMBER, sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("on my way", sms.getLastSentTextMessageParams().getText());
		// Reads back from the private store what the send kept, filtered on the mnumber column, so
		// the reply is expected to be saved as a private sent SMS.
		ArrayList<LogEntry> kept = DbHelper.queryPrivateSMS(app, "mnumber = ?", new String[] { NUMBER },
				false, true);
		assertEquals(1, kept.size());
		assertEquals("on my way", kept.get(0).mBody);
		assertEquals(LogEntry.TYPE_SENT, kept.get(0).mType);
		// After a send, the field is emptied and the new message becomes the list's first row.
		assertEquals("", message.getText().toString());
		assertEquals("on my way", text(row(compose, 0), R.id.textContentSMS));
	}

	@Test
	public void aPickedTemplateAndEmoticonReachTheText() {
		Template template = new Template();
		template.mBody = "Call you later";
		db.addTemplate(template);
		ComposeActivity compose = open();

		// The template button starts TemplateActivity for a result. The test builds that activity
		// from the same intent, taps its first item, which finishes it, and then passes its result
		// code and intent back to compose.
		compose.findViewById(R.id.btnTemplate1).performClick();
		Intent pick = shadowOf(compose).getNextStartedActivity();
		TemplateActivity templates = Robolectric.buildActivity(TemplateActivity.class, pick).setup().get();
		((ListView) templates.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		assertTrue(templates.isFinishing());
		shadowOf(compose).receiveResult(pick, shadowOf(templates).getResultCode(),
				shadowOf(templates).getResultIntent());

		compose.findViewById(R.id.imgEmoticon1).performClick();
		// Item 0 of the emoticon dialog adds ":-)" at the cursor, with an ImageSpan over it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		EditText message = (EditText) compose.findViewById(R.id.txtMessage);
		assertEquals("Call you later:-)", message.getText().toString());
		ImageSpan[] smileys = message.getText().getSpans(0, message.length(), ImageSpan.class);
		assertEquals(1, smileys.length);
		// "Call you later" is 14 characters long, so the smiley is appended right after the
		// template text and its span starts at index 14.
		assertEquals(14, ((Spanned) message.getText()).getSpanStart(smileys[0]));
	}

	@Test
	public void aPickedEmoticonKeepsItsImageWhenTheKeyboardEndsComposing() {
		ComposeActivity compose = open();
		compose.findViewById(R.id.imgEmoticon1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		EditText message = (EditText) compose.findViewById(R.id.txtMessage);
		// Keyboards call removeComposingSpans when they finish composing, which drops spans
		// flagged as composing. The smiley's ImageSpan must survive that call, so it must not
		// carry that flag.
		BaseInputConnection.removeComposingSpans(message.getText());
		assertEquals(1, message.getText().getSpans(0, message.length(), ImageSpan.class).length);
	}

	@Test
	public void aNewLogForTheNumberWhileOpenAddsTheRow() {
		ComposeActivity compose = open();
		// Starts empty, so the row that appears later can only come from the broadcast below.
		assertEquals(0, rows(compose));

		// as SmsPageReceiver stores and announces an incoming SMS
		DbHelper.addPrivate(app, "hello", NUMBER, LogEntry.TYPE_INBOX, System.currentTimeMillis());
		LogEntry entry = new LogEntry();
		entry.mAddress = NUMBER;
		entry.mBody = "hello";
		entry.mType = LogEntry.TYPE_INBOX;
		// The row is written to the database before the broadcast goes out, so the screen can find
		// it when the broadcast arrives. setPackage keeps the broadcast inside this app.
		app.sendBroadcast(new Intent("com.mivavan.secretbox.NEW_LOG").setPackage(app.getPackageName())
				.putExtra("_LOG", entry));
		// Receivers run on the main looper, so it must be idled before the row count can change.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, rows(compose));
		assertEquals("hello", text(row(compose, 0), R.id.textContentSMS));
	}

	/** An MMS row from NUMBER in the private store; the message's date is in seconds. */
	public static Uri privateMms(ContentResolver cr, int type, long date) {
		return privateMms(cr, type, date, NUMBER);
	}

	/**
	 * Inserts a message row into the private MMS provider's inbox, then an addr row under the
	 * message's own uri that links it to the given number. The content location includes the date,
	 * so every seeded message gets its own location, and each message says it is 2048 bytes.
	 */
	static Uri privateMms(ContentResolver cr, int type, long date, String number) {
		ContentValues values = new ContentValues();
		values.put(Mms.MESSAGE_TYPE, type);
		values.put(Mms.DATE, date);
		values.put(Mms.MESSAGE_SIZE, 2048);
		values.put(Mms.CONTENT_LOCATION, "http://mmsc.example/mms/" + date);
		Uri uri = cr.insert(Uri.parse("content://com.mivavan.secretbox.mms/inbox"), values);
		ContentValues from = new ContentValues();
		from.put(Addr.ADDRESS, number);
		from.put(Addr.TYPE, 137);
		cr.insert(Uri.withAppendedPath(uri, "addr"), from);
		return uri;
	}

	@Test
	public void aDownloadedMmsShowsItsThumbnailAndANotificationItsSizeAndDownloadButton() throws Exception {
		ContentResolver cr = app.getContentResolver();
		// The message with type 132 gets an image part and is expected to show a thumbnail. The
		// type 130 message added after it has no parts and is shown as a notification with a size
		// and a Download button.
		Uri downloaded = privateMms(cr, 132, 1700000000L);
		ContentValues image = new ContentValues();
		image.put(Part.CONTENT_TYPE, "image/png");
		// The part row is inserted first, and the PNG bytes are then written through the uri that
		// insert returns.
		OutputStream out = cr.openOutputStream(cr.insert(Uri.withAppendedPath(downloaded, "part"), image));
		out.write(PNG);
		out.close();
		privateMms(cr, 130, 1700000100L);

		ComposeActivity compose = open();

		// The dates are in seconds, so 1700000000 sorts before 1700000100, and the downloaded
		// message comes first.
		assertEquals(2, rows(compose));
		ImageView thumbnail = (ImageView) row(compose, 0).findViewById(R.id.image_view);
		assertEquals(View.VISIBLE, thumbnail.getVisibility());
		assertNotNull(thumbnail.getDrawable());
		View notification = row(compose, 1);
		// The size of 2048 bytes is shown as 2048 / 1024 = 2 KB.
		assertEquals("Message size: 2 KB", text(notification, R.id.textContentSMS));
		assertEquals(View.VISIBLE, notification.findViewById(R.id.btn_download_msg).getVisibility());
		assertEquals(View.GONE, notification.findViewById(R.id.label_downloading).getVisibility());
	}

	@Test
	public void aNotificationRowReusedForAnSmsAndBackShowsItsDownloadButtonAgain() {
		// The MMS date in seconds is older than the SMS timestamp in milliseconds, so the MMS
		// notification is row 0 and the SMS is row 1.
		privateMms(app.getContentResolver(), 130, 1700000000L);
		DbHelper.addPrivate(app, "hi", NUMBER, LogEntry.TYPE_INBOX, System.currentTimeMillis());
		ListView list = (ListView) open().findViewById(R.id.listview);
		ListAdapter adapter = list.getAdapter();

		// One row view is recycled from the notification to the SMS and back. If binding the SMS
		// hides the download stub and button, binding the notification again must show them once
		// more.
		View row = adapter.getView(0, null, list);
		adapter.getView(1, row, list);
		adapter.getView(0, row, list);

		assertEquals(View.VISIBLE, row.findViewById(R.id.mms_downloading_view_stub).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_download_msg).getVisibility());
	}

	@Test
	public void anMmsFromTheNumberWrittenAnotherWayShowsButNotAnotherNumbers() {
		ContentResolver cr = app.getContentResolver();
		// The first number is written with a country code and separators but is expected to match
		// NUMBER. The second number differs, so only one row may show.
		privateMms(cr, 130, 1700000000L, "+1 555-0100");
		privateMms(cr, 130, 1700000100L, "5550199");

		assertEquals(1, rows(open()));
	}
}
