/*
 * Runs the call-log watcher as the app runs it: creating PrivateBoxService registers the observer,
 * then calls are inserted and the main looper is idled so the observer's work runs. Setup clears
 * the Configuration singleton, stores one private contact and gives the phone a contact with the
 * same number, contacted 12 times. The single test checks the effects of one batch of calls
 * together: the call log, the private store, the unread flag, the frequent count, NEW_LOG
 * broadcasts and notifications.
 */
package com.mivavan.secretbox.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import com.mivavan.secretbox.conf.Configuration;
import com.mivavan.secretbox.db.DbHelper;
import com.mivavan.secretbox.model.Address;
import com.mivavan.secretbox.model.Contact;
import com.mivavan.secretbox.model.LogEntry;
import com.mivavan.stubs.PhoneProvider;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CallLogContentObserverTest {
	private Context mContext;
	private ContentResolver mResolver;

	@Before
	public void setUp() {
		// Cleared so Configuration is built from this test's application and its default
		// preferences.
		ReflectionHelpers.setStaticField(Configuration.class, "instance", null);
		for (String a : PhoneProvider.AUTHORITIES) Robolectric.setupContentProvider(PhoneProvider.class, a);
		mContext = RuntimeEnvironment.getApplication();
		mResolver = mContext.getContentResolver();
		Contact contact = new Contact();
		Address phone = new Address();
		phone.mAddress = "(555) 010-0123";
		phone.mType = Address.TYPE_PHONE;
		contact.mPhones.add(phone);
		DbHelper.getInstance(mContext).addPrivate_Contact(contact);
		// the phone's contact, among its frequent ones
		ContentValues values = new ContentValues();
		values.put(Contacts.TIMES_CONTACTED, 12);
		mResolver.insert(Contacts.CONTENT_URI, values);
		values = new ContentValues();
		values.put(Data.CONTACT_ID, 1);
		values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.NUMBER, "555-010-0123");
		mResolver.insert(Data.CONTENT_URI, values);
		// the watcher is registered by the service, as at boot
		Robolectric.buildService(PrivateBoxService.class).create();
	}

	private void call(String number, int type, long date) {
		ContentValues values = new ContentValues();
		values.put(Calls.NUMBER, number);
		values.put(Calls.TYPE, type);
		values.put(Calls.DATE, date);
		values.put(Calls.DURATION, 0);
		mResolver.insert(Calls.CONTENT_URI, values);
	}

	@Test
	public void callsWithAPrivateNumberAreMovedIntoThePrivateStore() {
		call("5550199", Calls.INCOMING_TYPE, 1000);
		call("+1 555 010 0123", Calls.OUTGOING_TYPE, 2000);
		call("5550100123", Calls.MISSED_TYPE, 3000);
		// Idling delivers the change notifications and runs the observer's queued work. Asserts
		// placed before this would see the calls still in the log.
		shadowOf(Looper.getMainLooper()).idle();

		// Only the 5550199 call remains; the private number matched in both of its other formats.
		Cursor c = mResolver.query(Calls.CONTENT_URI, new String[]{Calls.NUMBER}, null, null, null);
		assertEquals(1, c.getCount());
		c.close();
		// Both calls are moved in date order under the stored number form, and the missed call
		// keeps its date 3000 as mCreated.
		ArrayList<LogEntry> moved = DbHelper.queryPrivateSMS(mContext, "mnumber = ?", new String[]{"(555) 010-0123"}, false, true);
		assertEquals(2, moved.size());
		assertEquals(LogEntry.TYPE_OUTGOING_CALL, moved.get(0).mType);
		assertEquals(LogEntry.TYPE_MISSED_CALL, moved.get(1).mType);
		assertEquals(3000, moved.get(1).mCreated);
		// The contact is flagged unread, and the phone contact's frequent count drops from 12 to
		// 0.
		assertEquals(DbHelper.TRUE, DbHelper.getInstance(mContext).queryContact("(555) 010-0123").mCreated);
		c = mResolver.query(Contacts.CONTENT_URI, new String[]{Contacts.TIMES_CONTACTED}, null, null, null);
		c.moveToFirst();
		assertEquals(0, c.getInt(0));
		c.close();
		// Counts NEW_LOG broadcasts: one per moved call, so two here.
		int announced = 0;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.mivavan.secretbox.NEW_LOG".equals(sent.getAction())) {
				announced++;
			}
		}
		assertEquals(2, announced);
		// The app's missed-call notification follows only a successful cancel of the system's one.
		// This Android (35) has no ITelephony.cancelMissedCallsNotification (and Robolectric's
		// TelephonyManager.getITelephony gives null), so the cancel fails and nothing is posted.
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}
}
