/*
 * Covers the AddContacts screen against a stub phone provider. It exercises creating a contact
 * from typed fields, importing one from the phone book, refusing bad input, editing, choosing or
 * clearing a default number, and deleting. Each test seeds the providers with the insert and mms
 * helpers, opens the activity with open or edit, and drives it through views and dialogs. It then
 * checks the private database through DbHelper, provider row counts and the latest toast. Saving a
 * new contact moves its calls and texts out of the phone's stores and copies its MMS into the
 * private store.
 */
package com.mivavan.secretbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Mms.Addr;
import android.provider.Telephony.Mms.Part;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.mms.ui.MessageItem;
import com.mivavan.common.actionbar.ActionBar;
import com.mivavan.common.utils.LicenseUtil;
import com.mivavan.mmslib.com.google.android.mms.pdu.PduHeaders;
import com.mivavan.secretbox.conf.Configuration;
import com.mivavan.secretbox.db.DbHelper;
import com.mivavan.secretbox.model.Address;
import com.mivavan.secretbox.model.Contact;
import com.mivavan.stubs.PhoneProvider;

import example.adservice.AdServiceStub;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Putting a contact in the box with AddContacts (add, import, edit, delete) and its MMS going into
 * the private store and, on restore, back to the phone's.
 */
@RunWith(RobolectricTestRunner.class)
public class AddContactsTest {
	/**
	 * The first test logs a call from a spaced local form of these digits and expects it to be
	 * moved, so numbers must match without the country prefix or the spaces.
	 */
	private static final String ANN = "+15550100123";
	private static final Uri SMS = Uri.parse("content://sms");
	private static final Uri PHONE_MMS = Uri.parse("content://mms");
	private static final Uri PRIVATE_MMS = Uri.parse("content://com.mivavan.secretbox.mms");
	/**
	 * Bytes written as the image part of a downloaded MMS and compared byte for byte after
	 * copying.
	 */
	private static final byte[] DATA = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

	private Context mContext;
	private ContentResolver mCr;
	private DbHelper mDb;
	private AdServiceStub mAds;

	@Before
	public void setUp() throws Exception {
		// Registers PhoneProvider under every authority in its list, so that each of those
		// authorities resolves to the stub in the resolver used below.
		for (String a : PhoneProvider.AUTHORITIES) Robolectric.setupContentProvider(PhoneProvider.class, a);
		// Clearing the Configuration singleton makes each test read its settings afresh.
		ReflectionHelpers.setStaticField(Configuration.class, "instance", null);
		// Runs AsyncTask work inline, so the moves and loads started by a click finish before the
		// click returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The ad service stub runs from DATA_DIR for each test and is stopped in tearDown.
		mAds = AdServiceStub.start(AdServiceStub.DATA_DIR);
		mContext = RuntimeEnvironment.getApplication();
		mCr = mContext.getContentResolver();
		mDb = DbHelper.getInstance(mContext);
	}

	@After
	public void tearDown() {
		mAds.stop();
		ShadowPausedAsyncTask.reset();
	}

	/**
	 * Pairs alternate column name and value. Numbers are widened to long, byte arrays are stored
	 * as blobs and anything else is cast to String. An odd count or a non-String key throws. For
	 * example, insert(SMS, "type", 1) puts 1L under "type".
	 */
	private Uri insert(Uri uri, Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] instanceof Number) values.put((String) pairs[i], ((Number) pairs[i + 1]).longValue());
			else if (pairs[i + 1] instanceof byte[]) values.put((String) pairs[i], (byte[]) pairs[i + 1]);
			else values.put((String) pairs[i], (String) pairs[i + 1]);
		}
		return mCr.insert(uri, values);
	}

	/**
	 * Counts rows by querying only the _id column, so the number includes every row the provider
	 * returns for the URI.
	 */
	private int count(Uri uri) {
		Cursor c = mCr.query(uri, new String[]{"_id"}, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** An MMS from the number in the store; a downloaded one gets an image (in a file) and a text. */
	private void mms(Uri store, int type, String from, long date) throws Exception {
		// The store can be the phone's MMS store or the private one. The content location is built
		// from the date, so each MMS gets a distinct one.
		Uri uri = insert(store, Mms.MESSAGE_TYPE, type, Mms.MESSAGE_BOX, Mms.MESSAGE_BOX_INBOX, Mms.DATE, date,
				Mms.MESSAGE_SIZE, 2048, Mms.CONTENT_LOCATION, "http://mmsc.example/" + date);
		insert(Uri.withAppendedPath(uri, "addr"), Addr.ADDRESS, from, Addr.TYPE, PduHeaders.FROM);
		// Only a downloaded message gets parts; a notification has just its header and sender.
		if (type == PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF) {
			OutputStream out = mCr.openOutputStream(insert(Uri.withAppendedPath(uri, "part"), Part.CONTENT_TYPE, "image/png"));
			out.write(DATA);
			out.close();
			insert(Uri.withAppendedPath(uri, "part"), Part.CONTENT_TYPE, "text/plain", Part.TEXT, "look");
		}
	}

	/** The downloaded MMS first, then the notification, as the store's MMS of the number hold them. */
	private void assertBothMms(ArrayList<MessageItem> items) {
		// Item 0's first slideshow part is the image, so its bytes must equal DATA; item 1, the
		// notification, only has its size to check.
		assertEquals(2, items.size());
		assertEquals("look", items.get(0).mBody);
		assertEquals(ANN, items.get(0).mAddress);
		assertArrayEquals(DATA, items.get(0).mSlideshow.getPartData(0));
		assertEquals(PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND, items.get(1).mMessageType);
		assertEquals(2048, items.get(1).mMessageSize);
	}

	private Contact contact(String name, String... numbers) {
		Contact contact = new Contact();
		contact.mName = name;
		for (String number : numbers) {
			Address phone = new Address();
			phone.mAddress = number;
			phone.mType = Address.TYPE_PHONE;
			contact.mPhones.add(phone);
		}
		// Adds the contact with phone-type addresses straight into the private database, bypassing
		// the screen.
		mDb.addPrivate_Contact(contact);
		return contact;
	}

	private Contact stored(int id) {
		// Looks the contact up by _id and takes the first row; get(0) throws when none is found.
		return mDb.queryContacts("_id = " + id, null).get(0);
	}

	private AddContacts open(Intent intent) {
		return Robolectric.buildActivity(AddContacts.class, intent).setup().get();
	}

	private AddContacts edit(Contact contact) {
		// The edit screen is opened with the contact id under "mId_name" and its default number
		// under "mnumber".
		return open(new Intent(mContext, AddContacts.class).putExtra("mId_name", contact._mId)
				.putExtra("mnumber", contact.mDefaultNumber));
	}

	private EditText text(Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	/** The number field of the row-th item_add_contact row. */
	private EditText row(Activity activity, int row) {
		// Each number row is a child of layoutNumber, and its EditText has the id edit.
		return (EditText) ((android.view.ViewGroup) activity.findViewById(R.id.layoutNumber)).getChildAt(row)
				.findViewById(R.id.edit);
	}

	private void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling runs what the click posted, such as dialogs, toasts and finishing.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void typedNameAndNumbersAreSavedAndTheirCallsTextsAndMmsMoveIntoTheBox() throws Exception {
		// Seeds the phone's stores. There is a call from ANN in spaced form, a text from ANN and
		// one from another number, and three MMS: a downloaded one and a notification from ANN,
		// plus a downloaded one from the other number.
		insert(Calls.CONTENT_URI, Calls.NUMBER, "555 010 0123", Calls.TYPE, Calls.INCOMING_TYPE, Calls.DATE, 1000);
		insert(SMS, "address", ANN, "body", "hi", "type", 1, "date", 2000);
		insert(SMS, "address", "5550199", "body", "other", "type", 1, "date", 3000);
		mms(PHONE_MMS, PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF, ANN, 1700000000L);
		mms(PHONE_MMS, PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND, ANN, 1700000100L);
		mms(PHONE_MMS, PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF, "5550199", 1700000200L);

		// A null intent opens the screen for a new contact, with one empty number row.
		AddContacts add = open(null);
		text(add, R.id.edit_name).setText("Ann");
		row(add, 0).setText(ANN);
		click(add, R.id.imgAddNumber);
		row(add, 1).setText("5550102");
		// a row with text goes after confirming
		click(add, R.id.imgAddNumber);
		row(add, 2).setText("5550103");
		((android.view.View) row(add, 2).getTag()).findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		click(add, R.id.btnSave);

		Contact ann = mDb.queryContacts(null, null).get(0);
		// Only the two remaining numbers are saved, in row order.
		assertArrayEquals(new String[]{ANN, "5550102"}, ann.getNumbers());
		// The toast counts one message although ANN's two MMS were also copied, so MMS are not
		// part of this count.
		assertEquals("Moved 1 messages and 1 call logs", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		// The call log is emptied, and only the other number's text stays in the phone's SMS
		// store.
		assertEquals(0, count(Calls.CONTENT_URI));
		assertEquals(1, count(SMS));
		assertEquals(2, DbHelper.queryPrivateSMS(mContext, "mnumber = ?", new String[]{ANN}, false, true).size());
		// "handle MMS" is on by default: its MMS are copied, the phone keeps its own
		assertBothMms(ComposeActivity.loadMMS(mContext, ANN));
		// The phone keeps all three MMS, since they are copied rather than moved.
		assertEquals(3, count(PHONE_MMS));
	}

	@Test
	public void importCopiesNameNumbersEmailsAndPhotoAndSaveCanDeleteItFromThePhoneBook() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 3×2 bitmap compressed to PNG; the saved photo's width of 3 confirms it came through.
		Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The phone-book contact has two numbers, an email and a photo; the text sent to its
		// second number is what the toast later counts.
		Uri bob = insert(Contacts.CONTENT_URI, Contacts.DISPLAY_NAME, "Bob", Contacts.HAS_PHONE_NUMBER, 1,
				Contacts.LOOKUP_KEY, "bob-key");
		long id = ContentUris.parseId(bob);
		insert(Data.CONTENT_URI, Data.CONTACT_ID, id, Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "5550111");
		insert(Data.CONTENT_URI, Data.CONTACT_ID, id, Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "5550112");
		insert(Data.CONTENT_URI, Data.CONTACT_ID, id, Data.MIMETYPE, Email.CONTENT_ITEM_TYPE, Email.DATA, "bob@example.com");
		insert(Data.CONTENT_URI, Data.CONTACT_ID, id, Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE, Photo.PHOTO, png.toByteArray());
		insert(SMS, "address", "5550112", "body", "yo", "type", 2, "date", 1000);

		ActivityController<AddContacts> controller = Robolectric.buildActivity(AddContacts.class).setup();
		AddContacts add = controller.get();
		click(add, R.id.btnImport);
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(Contacts.CONTENT_URI, pick.getData());
		// the picker covers the screen, which stays open for its answer
		controller.pause();
		assertFalse(add.isFinishing());
		// receiveResult hands the pick to the activity with the request code of the recorded
		// picker intent.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(bob));
		controller.resume();

		assertEquals("Bob", text(add, R.id.edit_name).getText().toString());
		((CheckBox) add.findViewById(R.id.check_deletephonebook)).setChecked(true);
		click(add, R.id.btnSave);

		Contact saved = mDb.queryContacts(null, null).get(0);
		assertEquals("Bob", saved.mName);
		assertArrayEquals(new String[]{"5550111", "5550112"}, saved.getNumbers());
		assertEquals("bob@example.com", saved.mEmails.get(0).mAddress);
		assertEquals(3, saved.mPhoto.getWidth());
		assertEquals(0, count(Contacts.CONTENT_URI));
		// One text moved and no call logs, since none were seeded for these numbers.
		assertEquals("Moved 1 messages and 0 call logs", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theContactPickerCanBeOpenedAgainAfterAPick() {
		// Contacts without phone numbers: only the name is read from them.
		Uri bob = insert(Contacts.CONTENT_URI, Contacts.DISPLAY_NAME, "Bob", Contacts.HAS_PHONE_NUMBER, 0);
		Uri carol = insert(Contacts.CONTENT_URI, Contacts.DISPLAY_NAME, "Carol", Contacts.HAS_PHONE_NUMBER, 0);
		ActivityController<AddContacts> controller = Robolectric.buildActivity(AddContacts.class).setup();
		AddContacts add = controller.get();
		for (Uri picked : new Uri[]{bob, carol}) {
			click(add, R.id.btnImport);
			Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
			controller.pause().stop();
			// Activity.performRestart requeries each managed cursor and throws for a closed one;
			// Robolectric keeps managed cursors aside and skips that step
			for (Cursor managed : shadowOf(add).getManagedCursors())
				assertTrue(managed.requery());
			// The activity is restarted before the result arrives, as after a real picker, so the
			// requery step has run by the time the pick is delivered.
			controller.restart();
			shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
			controller.resume();
		}

		// The second pick replaces the first one's name.
		assertEquals("Carol", text(add, R.id.edit_name).getText().toString());
	}

	@Test
	public void saveAsksForANumberRefusesOneOfAnotherPrivateContactAndTakesAnEmptyName() {
		// Stored in dashed form; the same digits typed later in +1 spaced form must still be
		// recognised as taken.
		contact("Ann", "555-010-0123");
		AddContacts add = open(null);

		// The only number row is empty, so save stops with a toast.
		click(add, R.id.btnSave);
		assertEquals("Enter a number", ShadowToast.getTextOfLatestToast());
		row(add, 0).setText("+1 555 010 0123");
		click(add, R.id.btnSave);
		assertEquals("+1 555 010 0123 already belongs to a private contact", ShadowToast.getTextOfLatestToast());
		assertEquals(1, mDb.queryContacts(null, null).size());
		assertFalse(add.isFinishing());

		row(add, 0).setText("5550199");
		click(add, R.id.btnSave);
		// The empty name is stored as an empty string, which is how the query finds it.
		assertArrayEquals(new String[]{"5550199"}, mDb.queryContacts("name = ''", null).get(0).getNumbers());
		assertTrue(add.isFinishing());
	}

	@Test
	public void editShowsTheContactKeepsItsNotificationTextWhileLicensedAndSaveUpdatesIt() {
		Contact ann = contact("Ann", "5550101", "5550102");
		Address email = new Address();
		email.mAddress = "ann@example.com";
		email.mType = Address.TYPE_EMAIL;
		ann.mEmails.add(email);
		ann.mNotifTitle = "Dentist";
		ann.mNotifMessage = "Appointment";
		// Updating after adding the email and notification fields makes the edit screen read them
		// from the database.
		mDb.updatePrivate_Contact(ann);

		// unlicensed: the fields are blank and hint at the pro version
		AddContacts edit = edit(ann);
		// Unlicensed, the notification title field is blank and its hint points to the pro
		// version.
		assertEquals("", text(edit, R.id.edit_notif_title).getText().toString());
		assertEquals(mContext.getString(R.string.notification_title_hint_pro), text(edit, R.id.edit_notif_title).getHint());

		LicenseUtil.setLicenseStatus(mContext, R.string.license_status_key, LicenseUtil.LICENSE_STATUS_VALID);
		// A new screen is opened so it sees the licence status stored just before.
		edit = edit(ann);
		assertEquals("Edit contact", ((ActionBar) edit.findViewById(R.id.actionbar)).getTitleView().getText().toString());
		assertEquals("Ann", text(edit, R.id.edit_name).getText().toString());
		// The email is shown with a leading space before the address.
		assertEquals(" ann@example.com", ((TextView) edit.findViewById(R.id.edit_info)).getText().toString());
		assertEquals("Dentist", text(edit, R.id.edit_notif_title).getText().toString());

		text(edit, R.id.edit_name).setText("Ann B");
		// Replacing row 1 changes only the second number.
		row(edit, 1).setText("5550103");
		click(edit, R.id.btnSave);
		Contact saved = stored(ann._mId);
		assertEquals("Ann B", saved.mName);
		assertArrayEquals(new String[]{"5550101", "5550103"}, saved.getNumbers());
		assertEquals("ann@example.com", saved.mEmails.get(0).mAddress);
		// While licensed, the notification title survives the save.
		assertEquals("Dentist", saved.mNotifTitle);
		assertTrue(edit.isFinishing());
	}

	@Test
	public void editClearsTheDefaultNumberOrChoosesOneOfTheContactsNumbers() {
		Contact ann = contact("Ann", "5550101", "5550102");
		// updateContact stores the default number on the already added contact.
		ann.mDefaultNumber = "5550101";
		mDb.updateContact(ann);
		AddContacts edit = edit(ann);
		Button button = (Button) edit.findViewById(R.id.btnClear);
		assertEquals("Clear default 5550101", button.getText().toString());

		// With a default set, the button clears it; without one, the button opens a chooser of the
		// contact's numbers, where item 1 is the second number.
		click(edit, R.id.btnClear);
		assertNull(stored(ann._mId).mDefaultNumber);
		assertEquals("Default number cleared", ShadowToast.getTextOfLatestToast());
		assertEquals("Choose the default number", button.getText().toString());

		click(edit, R.id.btnClear);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("5550102", stored(ann._mId).mDefaultNumber);
		assertEquals("Clear default 5550102", button.getText().toString());
	}

	@Test
	public void deleteRemovesTheContactOnlyAfterConfirming() {
		Contact ann = contact("Ann", "5550101");
		AddContacts edit = edit(ann);

		click(edit, R.id.btnDelete);
		// Declining first must leave the contact in place.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, mDb.queryContacts(null, null).size());
		click(edit, R.id.btnDelete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mDb.queryContacts(null, null).isEmpty());
		assertTrue(edit.isFinishing());
		// The screen returns RESULT_OK to its caller after deleting.
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
	}
}
