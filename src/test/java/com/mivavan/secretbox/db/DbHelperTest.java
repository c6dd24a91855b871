/*
 * Exercises DbHelper's static and instance methods against the phone's content providers
 * (PhoneProvider registered under each authority) and the app's private store. Setup stores one
 * private contact, Ann, with a formatted phone number, a non-numeric address "BANK" and an email.
 * The tests then check number matching across formats, removing her calls from the call log and
 * resetting her frequent-contact count, and writing private logs back to the phone's call log and
 * SMS store.
 */
package com.mivavan.secretbox.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.mivavan.secretbox.model.Address;
import com.mivavan.secretbox.model.Contact;
import com.mivavan.secretbox.model.LogEntry;
import com.mivavan.secretbox.model.LogSum;
import com.mivavan.stubs.PhoneProvider;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {
	private static final String ANN = "(555) 010-0123";
	private Context mContext;
	private DbHelper mDb;
	private Contact mAnn = new Contact();

	@Before
	public void setUp() {
		// Registered before any DbHelper call so that resolver queries for calls, contacts and sms
		// reach PhoneProvider.
		for (String a : PhoneProvider.AUTHORITIES) Robolectric.setupContentProvider(PhoneProvider.class, a);
		mContext = RuntimeEnvironment.getApplication();
		mDb = DbHelper.getInstance(mContext);
		address(ANN, Address.TYPE_PHONE);
		address("BANK", Address.TYPE_PHONE);
		address("ann@example.com", Address.TYPE_EMAIL);
		// Stores Ann with all three addresses. The tests later compare mAnn._mId with
		// LogSum.userId and pass it as the excluded contact id.
		mDb.addPrivate_Contact(mAnn);
	}

	private void address(String text, int type) {
		Address address = new Address();
		address.mAddress = text;
		address.mType = type;
		(type == Address.TYPE_PHONE ? mAnn.mPhones : mAnn.mEmails).add(address);
	}

	private void call(String number, int type, long date, long duration) {
		ContentValues values = new ContentValues();
		values.put(Calls.NUMBER, number);
		values.put(Calls.TYPE, type);
		values.put(Calls.DATE, date);
		values.put(Calls.DURATION, duration);
		mContext.getContentResolver().insert(Calls.CONTENT_URI, values);
	}

	/**
	 * Flattens a query into one string: columns within a row are joined by "," and each row ends
	 * with ";". For example, a single row with NUMBER "5550199" gives "5550199;", and no rows give
	 * "".
	 */
	private String rows(Uri uri, String... columns) {
		Cursor c = mContext.getContentResolver().query(uri, columns, null, null, null);
		String rows = "";
		while (c.moveToNext()) {
			for (int i = 0; i < columns.length; i++) rows += c.getString(i) + (i < columns.length - 1 ? "," : ";");
		}
		c.close();
		return rows;
	}

	@Test
	public void numbersMatchInAnyFormButAContactsOwnDoNotCountAsTaken() {
		// "+1 555 010 0123" matches the stored "(555) 010-0123", and the stored form is returned.
		// 5550100124 differs in its last digit, so the result is null. Null input also gives null.
		// "Bank" matches "BANK" regardless of case.
		assertEquals(ANN, mDb.isInSecretBox("+1 555 010 0123"));
		assertNull(mDb.isInSecretBox("5550100124"));
		assertNull(mDb.isInSecretBox(null));
		assertEquals("BANK", mDb.isInSecretBox("Bank"));
		assertNull(mDb.isInSecretBox("SHOP"));

		// With -1 no contact is excluded, so Ann's number in a third format and her email in
		// different case both count as taken. With her own id they do not, so her existing numbers
		// are not reported as belonging to another contact.
		assertTrue(mDb.isInSecretBox("555-010-0123", -1));
		assertTrue(mDb.isInSecretBox("ANN@example.com", -1));
		assertFalse(mDb.isInSecretBox("555-010-0123", mAnn._mId));

		// The contact is found by yet another number format, and the unread flag set here is read
		// back through mCreated.
		mDb.updateContactUnreadState("+15550100123", DbHelper.TRUE);
		assertEquals(DbHelper.TRUE, mDb.queryContact("+15550100123").mCreated);
	}

	@Test
	public void aPrivateNumbersCallsLeaveThePhoneLogAndItsFrequentContacts() {
		ContentValues values = new ContentValues();
		values.put(Contacts.TIMES_CONTACTED, 9);
		// A phone contact contacted 9 times, linked through a data row to Ann's number in another
		// format. removeFrequentContact finds it by the number and sets TIMES_CONTACTED to 0.
		Uri contact = mContext.getContentResolver().insert(Contacts.CONTENT_URI, values);
		values = new ContentValues();
		values.put(Phone.CONTACT_ID, ContentUris.parseId(contact));
		values.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.NUMBER, "555-010-0123");
		mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		DbHelper.removeFrequentContact(mContext, "+1 555 010 0123");
		assertEquals("0;", rows(contact, Contacts.TIMES_CONTACTED));

		// Two of the three calls are Ann's in different formats, and 5550199 is not. The last call
		// (date 3000) is reported with its number exactly as logged.
		call("+1 555 010 0123", Calls.INCOMING_TYPE, 1000, 60);
		call("5550199", Calls.OUTGOING_TYPE, 2000, 5);
		call("555 010 0123", Calls.MISSED_TYPE, 3000, 0);
		assertEquals("555 010 0123", DbHelper.getLastCallLogNumberForSecretBox(mContext).number);

		// Only Ann's two calls are removed and returned, oldest first. Each carries her stored
		// address form, the call type mapped to LogEntry's types and the duration. The other call
		// stays in the log.
		ArrayList<LogEntry> moved = DbHelper.deleteCallLogs(mContext, mAnn.getNumbers());
		assertEquals(2, moved.size());
		assertEquals(ANN, moved.get(0).mAddress);
		assertEquals(LogEntry.TYPE_INCOMING_CALL, moved.get(0).mType);
		assertEquals(60, moved.get(0).mDuration);
		assertEquals(LogEntry.TYPE_MISSED_CALL, moved.get(1).mType);
		assertEquals("5550199;", rows(Calls.CONTENT_URI, Calls.NUMBER));
	}

	@Test
	public void restoreWritesThePrivateLogsBackToThePhoneStores() {
		// A call is stored with a null body and a message with text. The contact's summary shows
		// the later message (2000) as its last log.
		DbHelper.addPrivate(mContext, null, ANN, LogEntry.TYPE_OUTGOING_CALL, 1000);
		DbHelper.addPrivate(mContext, "on my way", ANN, LogEntry.TYPE_SENT, 2000);
		LogSum sum = DbHelper.queryPrivateLogSum(mContext).get(0);
		assertEquals(mAnn._mId, sum.userId);
		assertEquals("on my way", sum.lastLog);

		// as SecretBoxActivity.restoreLog does for each private log of a restored contact
		for (LogEntry log : DbHelper.queryPrivateSMS(mContext, "mnumber = ?", new String[]{ANN}, false, true)) {
			if (log.isCallLog()) DbHelper.restoreCallLog(mContext, log);
			else DbHelper.restoreMessage(mContext, log);
			DbHelper.deletePrivate(mContext, log.mId);
		}
		// The outgoing call comes back with Calls.OUTGOING_TYPE and its original date. The sent
		// message comes back with sms type 2, and the private store is left empty.
		assertEquals(ANN + "," + Calls.OUTGOING_TYPE + ",1000;", rows(Calls.CONTENT_URI, Calls.NUMBER, Calls.TYPE, Calls.DATE));
		assertEquals(ANN + ",on my way,2;", rows(Uri.parse("content://sms"), "address", "body", "type"));
		assertTrue(DbHelper.queryPrivateSMS(mContext, null, null, false, true).isEmpty());
	}
}
