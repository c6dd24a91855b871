/*
 * Drives SecretBoxActivity, the main list of private contacts, under Robolectric, and checks where
 * each gesture and popup entry leads: started intents, dialogs, the remembered default number, and
 * the restore flow that hands logs back to the phone's stores. setUp registers the PhoneProvider
 * stub for each authority, starts AdServiceStub and runs AsyncTasks inline, so background work
 * finishes inside the call that starts it. Each test seeds private contacts and logs, calls
 * open(), then acts through helpers that idle the main looper before they read popups or started
 * intents. Anything posted to the looper only shows up after that idle.
 */
package com.mivavan.secretbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivavan.common.activity.GuideActivity;
import com.mivavan.common.theme.db.ThemeDbHelper;
import com.mivavan.secretbox.conf.Configuration;
import com.mivavan.secretbox.db.DbHelper;
import com.mivavan.secretbox.model.Address;
import com.mivavan.secretbox.model.Contact;
import com.mivavan.secretbox.model.LogEntry;
import com.mivavan.secretbox.theme.SMSThemeManager;
import com.mivavan.stubs.PhoneProvider;

import example.adservice.AdServiceStub;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * What a tap, the badge, a long press, the number popup, the quick action and the more and
 * app-centre popups of the main list do.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactListActionsTest {

	/**
	 * Taken from RuntimeEnvironment in setUp.
	 */
	private Application mApp;
	/**
	 * Started in setUp and stopped in tearDown, so each test gets its own stub.
	 */
	private AdServiceStub mAds;
	/**
	 * Kept so the restore test can pause, stop, restart and resume the list around the contacts
	 * app's result.
	 */
	private ActivityController<SecretBoxActivity> mController;
	private SecretBoxActivity mList;

	@Before
	public void setUp() throws Exception {
		ReflectionHelpers.setStaticField(Configuration.class, "instance", null);
		ReflectionHelpers.setStaticField(SMSThemeManager.class, "mInstance", null);
		ReflectionHelpers.setStaticField(ThemeDbHelper.class, "mInstance", null);
		for (String a : PhoneProvider.AUTHORITIES)
			Robolectric.setupContentProvider(PhoneProvider.class, a);
		mAds = AdServiceStub.start(AdServiceStub.DATA_DIR);
		// Runs each AsyncTask on the calling thread; tearDown restores the default executor with
		// reset().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		mApp = RuntimeEnvironment.getApplication();
		// Stores a PIN but sets the enable flag to false, and commit() writes both before the
		// activity reads them.
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString(Configuration.KEY_PIN, "2468")
				.putBoolean(Configuration.KEY_ENABLE_PIN, false).commit();
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
		mAds.stop();
	}

	private void open() {
		// setup() runs create, start and resume. The idle afterwards lets posted work, such as
		// loading the list, finish before a test touches rows.
		mController = Robolectric.buildActivity(SecretBoxActivity.class).setup();
		mList = mController.get();
		ShadowLooper.idleMainLooper();
	}

	private Contact addContact(String name, String email, String... numbers) {
		Contact contact = new Contact();
		contact.mName = name;
		for (String number : numbers)
			contact.mPhones.add(address(number, Address.TYPE_PHONE));
		if (email != null)
			contact.mEmails.add(address(email, Address.TYPE_EMAIL));
		DbHelper.getInstance(mApp).addPrivate_Contact(contact);
		return contact;
	}

	private static Address address(String text, int type) {
		Address address = new Address();
		address.mAddress = text;
		address.mType = type;
		return address;
	}

	private View row(int position) {
		// Position is the visible child index, which matches the adapter position only while the
		// list is not scrolled.
		return mList.getListView().getChildAt(position);
	}

	private void tap(int position) {
		// Uses the position as both the position and the id argument.
		mList.getListView().performItemClick(row(position), position, position);
	}

	private void longPress(int position) {
		ListView listView = mList.getListView();
		// Calls the long-click listener directly rather than simulating a touch hold;
		// holdingARowOpensOnlyTheQuickActionNotTheConversation covers the real gesture.
		listView.getOnItemLongClickListener().onItemLongClick(listView, row(position), position, position);
	}

	private View popup() {
		// Popups are shown from posted work, so the looper is idled first. The assert fails the
		// test if the latest popup is not showing.
		ShadowLooper.idleMainLooper();
		PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	/** The quick action's items, in order, as SecretBoxActivity.onItemClick(QuickAction, int) indexes them. */
	private ViewGroup quickActionItems() {
		return (ViewGroup) popup().findViewById(R.id.tracks);
	}

	private View addressRow(View popup, int position) {
		// The number popup's list of addresses; each row carries the number text and its SMS and
		// call actions.
		return ((ListView) popup.findViewById(R.id.list_addresses)).getChildAt(position);
	}

	private Intent nextStarted() {
		// Idles before reading, so a start that is posted still counts. It returns null when no
		// activity was started.
		ShadowLooper.idleMainLooper();
		return shadowOf(mList).getNextStartedActivity();
	}

	@Test
	public void tapOnAOneNumberContactOpensItsConversation() {
		addContact("Ann", null, "5551");
		open();
		tap(0);

		Intent compose = nextStarted();
		assertEquals(ComposeActivity.class.getName(), compose.getComponent().getClassName());
		assertEquals("Ann", compose.getStringExtra("NAME"));
		assertEquals("5551", compose.getStringExtra("NUMBER"));
	}

	@Test
	public void tapWithSeveralNumbersOpensTheNumberPopupWhereRememberSavesTheDefault() {
		addContact("Bob", null, "5552", "5553");
		open();
		tap(0);
		View popup = popup();
		((CheckBox) popup.findViewById(R.id.check_remember)).setChecked(true);
		// Checking Remember before picking 5553 saves it as the contact's mDefaultNumber, and the
		// popup closes.
		View second = addressRow(popup, 1);
		assertEquals("5553", ((TextView) second.findViewById(R.id.text_number)).getText().toString());
		second.findViewById(R.id.action_sms).performClick();

		assertFalse(shadowOf(mApp).getLatestPopupWindow().isShowing());
		assertEquals("5553", nextStarted().getStringExtra("NUMBER"));
		assertEquals("5553", DbHelper.getInstance(mApp).queryContacts(null, null).get(0).mDefaultNumber);

		// Once a default is saved, a tap goes straight to the default number with no popup. A long
		// press still opens the number popup, listed in stored order, so its row 0 calls 5552.
		tap(0);
		assertEquals("5553", nextStarted().getStringExtra("NUMBER"));
		longPress(0);
		addressRow(popup(), 0).findViewById(R.id.action_call).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5552", call.getDataString());
	}

	@Test
	public void badgeAndLongPressOpenTheQuickActionSmsCallRestoreEdit() {
		Contact ann = addContact("Ann", null, "5551");
		open();
		// With one number, both the badge and a long press open the quick action. Its four items
		// are reached by index, 0 for SMS, 1 for Call and 3 for Edit.
		row(0).findViewById(R.id.badge_small).performClick();
		ViewGroup items = quickActionItems();
		String[] titles = { "SMS", "Call", "Restore", "Edit" };
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], ((TextView) items.getChildAt(i).findViewById(R.id.action_title)).getText().toString());
		items.getChildAt(0).performClick();
		assertEquals("5551", nextStarted().getStringExtra("NUMBER"));

		longPress(0);
		quickActionItems().getChildAt(1).performClick();
		assertEquals("tel:5551", nextStarted().getDataString());

		longPress(0);
		quickActionItems().getChildAt(3).performClick();
		Intent edit = nextStarted();
		assertEquals(AddContacts.class.getName(), edit.getComponent().getClassName());
		// Edit passes the contact's _mId, which addPrivate_Contact set on the same object, and its
		// number, and the quick action closes afterwards.
		assertEquals(ann._mId, edit.getIntExtra("mId_name", -1));
		assertEquals("5551", edit.getStringExtra("mnumber"));
		assertFalse(shadowOf(mApp).getLatestPopupWindow().isShowing());
	}

	@Test
	public void holdingARowOpensOnlyTheQuickActionNotTheConversation() {
		addContact("Ann", null, "5551");
		open();
		ListView listView = mList.getListView();
		View row = row(0);
		// Touches the row's right edge at half its height, with no movement between down and up.
		float x = row.getRight() - 1, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		listView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holds for twice the long-press timeout, so the long press fires before the up event
		// arrives.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2L, TimeUnit.MILLISECONDS);
		listView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));

		assertEquals(4, quickActionItems().getChildCount());
		// The up event after the long press must not also count as a tap, so no conversation is
		// started.
		assertNull(nextStarted());
	}

	@Test
	public void restoreHandsTheContactToContactsThenMovesItsLogsBack() {
		// Carol has two numbers and an email, and one private log each for 5554 and 5555. None of
		// her numbers is in the Contacts stub yet.
		addContact("Carol", "carol@example.com", "5554", "5555");
		DbHelper.addPrivate(mApp, "hello", "5554", LogEntry.TYPE_INBOX, 1000);
		DbHelper.addPrivate(mApp, null, "5555", LogEntry.TYPE_INCOMING_CALL, 2000);
		open();
		longPress(0);
		popup().findViewById(R.id.action_restore).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Because the contact is not in Contacts yet, the confirm dialog uses
		// restore_contact_log_confirm, the text that says a contact will be created.
		assertEquals(mList.getString(R.string.restore_contact_log_confirm), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// The insert intent carries her first number as PHONE, her second as SECONDARY_PHONE, and
		// her email.
		Intent insert = shadowOf(mList).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("Carol", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
		assertEquals("5554", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		assertEquals("5555", insert.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
		assertEquals("carol@example.com", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

		// the contacts app saves the contact and comes back
		mController.pause().stop();
		ContentValues saved = new ContentValues();
		saved.put(ContactsContract.Contacts.DISPLAY_NAME, "Carol");
		mApp.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, saved);
		shadowOf(mList).receiveResult(insert, SecretBoxActivity.RESULT_OK, null);
		mController.restart().resume();
		ShadowLooper.idleMainLooper();

		assertEquals("hello", phoneStore(Uri.parse("content://sms"), "body", "address = '5554'"));
		// The private incoming call lands in the call log with type 1, which is
		// CallLog.Calls.INCOMING_TYPE.
		assertEquals("1", phoneStore(CallLog.Calls.CONTENT_URI, CallLog.Calls.TYPE, "number = '5555'"));
		// After the move, the private SMS, the private contact and the list row are all gone.
		assertEquals(0, DbHelper.queryPrivateSMS(mApp, null, null, false, true).size());
		assertEquals(0, DbHelper.getInstance(mApp).queryContacts(null, null).size());
		assertEquals(0, mList.getListView().getCount());
	}

	@Test
	public void restoreOfANumberAlreadyInContactsOnlyMovesTheLogsBack() {
		// Puts a phone row for 5556 under contact id 7 into the Contacts stub, so Dan's number
		// already has a contact.
		ContentValues phone = new ContentValues();
		phone.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		phone.put(ContactsContract.Data.CONTACT_ID, 7);
		phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "5556");
		mApp.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, phone);
		addContact("Dan", null, "5556");
		DbHelper.addPrivate(mApp, "back again", "5556", LogEntry.TYPE_SENT, 1000);
		// A private MMS with type 130, linked to 5556 through its addr row, has to move back along
		// with the SMS.
		ContentValues mms = new ContentValues();
		mms.put("m_type", 130);
		mms.put("m_size", 2048);
		Uri privateMms = mApp.getContentResolver().insert(Uri.parse("content://com.mivavan.secretbox.mms/inbox"), mms);
		ContentValues from = new ContentValues();
		from.put("address", "5556");
		from.put("type", 137);
		mApp.getContentResolver().insert(Uri.withAppendedPath(privateMms, "addr"), from);
		open();
		longPress(0);
		quickActionItems().getChildAt(2).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// With the number already in Contacts, the dialog uses restore_log_confirm, and no insert
		// intent is started.
		assertEquals(mList.getString(R.string.restore_log_confirm), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertNull(shadowOf(mList).getNextStartedActivity());
		assertEquals("back again", phoneStore(Uri.parse("content://sms"), "body", "address = '5556'"));
		// The MMS is found in the phone's MMS store by its type and keeps its size of 2048.
		assertEquals("2048", phoneStore(Uri.parse("content://mms"), "m_size", "m_type = 130"));
		assertEquals(0, DbHelper.getInstance(mApp).queryContacts(null, null).size());
	}

	private String phoneStore(Uri uri, String column, String selection) {
		Cursor c = mApp.getContentResolver().query(uri, new String[] { column }, selection, null, null);
		try {
			// Fails the test when no row matches; the finally block closes the cursor even then.
			assertTrue(c.moveToFirst());
			return c.getString(0);
		} finally {
			c.close();
		}
	}

	@Test
	public void actionBarAddOpensAddContactsAndThemeOpensTheThemeChooser() {
		open();
		ViewGroup actions = (ViewGroup) mList.findViewById(R.id.actionbar_actions);
		actions.getChildAt(0).performClick();
		// Add is started for a result and is read from the for-result queue. The theme chooser is
		// a plain start.
		assertEquals(AddContacts.class.getName(),
				shadowOf(mList).getNextStartedActivityForResult().intent.getComponent().getClassName());
		actions.getChildAt(2).performClick();
		assertEquals(SBThemeManagerActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	private View morePopup() {
		((ViewGroup) mList.findViewById(R.id.actionbar_actions)).getChildAt(3).performClick();
		return popup();
	}

	@Test
	public void morePopupEntriesOpenSettingsStoreBuyProAndCallConfirm() {
		open();
		morePopup().findViewById(R.id.action_settings).performClick();
		assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
		morePopup().findViewById(R.id.action_store).performClick();
		// The store link carries a source parameter.
		assertEquals("https://secretbox.example/store?source=secretbox", nextStarted().getDataString());
		morePopup().findViewById(R.id.action_buypro).performClick();
		assertEquals("market://details?id=com.mivavan.secretbox.key", nextStarted().getDataString());

		// Call confirm closes the More popup and shows a dialog titled call_confirm. Only its
		// positive button opens the market page.
		morePopup().findViewById(R.id.action_call_confirm).performClick();
		assertFalse(shadowOf(mApp).getLatestPopupWindow().isShowing());
		AlertDialog intro = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mList.getString(R.string.call_confirm), shadowOf(intro).getTitle().toString());
		intro.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("market://details?id=com.mivavan.callconfirm", nextStarted().getDataString());
	}

	@Test
	public void appCentrePopupEntriesOpenHelpPagesMarketMailAndWebsite() {
		open();
		String[] expected = {
				GuideActivity.class.getName(), "https://secretbox.example/guide", "https://secretbox.example/changelog",
				"market://details?id=com.mivavan.secretbox", Intent.ACTION_SEND, "market://search?q=pub:Mivavan",
				"https://secretbox.example/" };
		int[] entries = { R.id.action_help_compact, R.id.action_help_full, R.id.action_changelogs, R.id.action_rate_it,
				R.id.action_tell_friend, R.id.action_other_apps, R.id.action_visit_us };
		// Each pass reopens More and then the app centre before it taps one entry. Entry 0 is
		// checked by its component class, entry 4 by its ACTION_SEND action, and the rest by their
		// data string.
		for (int i = 0; i < entries.length; i++) {
			morePopup().findViewById(R.id.action_app_center).performClick();
			popup().findViewById(entries[i]).performClick();
			Intent started = nextStarted();
			String what = i == 0 ? started.getComponent().getClassName() : i == 4 ? started.getAction() : started.getDataString();
			assertEquals(expected[i], what);
		}
		morePopup().findViewById(R.id.action_app_center).performClick();
		// Report problem closes the popup and starts no activity.
		popup().findViewById(R.id.action_report_problem).performClick();
		assertFalse(shadowOf(mApp).getLatestPopupWindow().isShowing());
		assertNull(nextStarted());
	}
}
