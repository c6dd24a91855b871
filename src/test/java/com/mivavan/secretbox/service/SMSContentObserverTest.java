package com.mivavan.secretbox.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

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
public class SMSContentObserverTest {
	private static final Uri SMS = Uri.parse("content://sms");
	private Context mContext;

	@Before
	public void setUp() {
		for (String a : PhoneProvider.AUTHORITIES) Robolectric.setupContentProvider(PhoneProvider.class, a);
		mContext = RuntimeEnvironment.getApplication();
		Contact contact = new Contact();
		Address phone = new Address();
		phone.mAddress = "(555) 010-0123";
		phone.mType = Address.TYPE_PHONE;
		contact.mPhones.add(phone);
		DbHelper.getInstance(mContext).addPrivate_Contact(contact);
		// registered as PrivateBoxService registers it
		mContext.getContentResolver().registerContentObserver(SMS, true,
				new SMSContentObserver(mContext, new Handler(Looper.getMainLooper())));
	}

	private void arrives(String address, String body, long date) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("type", 1);
		values.put("date", date);
		mContext.getContentResolver().insert(SMS, values);
		// Idling after each insert makes each message handled before the next one arrives.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String phoneStore() {
		// Sorted by date so the expected string has a fixed order.
		Cursor c = mContext.getContentResolver().query(SMS, new String[]{"address"}, null, null, "date");
		String addresses = "";
		while (c.moveToNext()) addresses += c.getString(0) + ";";
		c.close();
		return addresses;
	}

	private ArrayList<LogEntry> privateStore() {
		return DbHelper.queryPrivateSMS(mContext, "mnumber = ?", new String[]{"(555) 010-0123"}, false, true);
	}

	@Test
	public void beforeKitKatAnSmsFromAPrivateNumberIsMovedIntoThePrivateStore() {
		// 18 is below KitKat (API 19), which selects the branch where the observer copies the
		// message itself.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
		arrives("5550199", "hello", 1000);
		arrives("+1 555 010 0123", "see you", 2000);

		// Only the unrelated sender stays in the phone store. The moved entry keeps its body,
		// inbox type and date 2000.
		assertEquals("5550199;", phoneStore());
		ArrayList<LogEntry> moved = privateStore();
		assertEquals(1, moved.size());
		assertEquals("see you", moved.get(0).mBody);
		assertEquals(LogEntry.TYPE_INBOX, moved.get(0).mType);
		assertEquals(2000, moved.get(0).mCreated);
	}

	@Test
	public void fromKitKatOnTheSmsOnlyLeavesThePhoneStore() {
		// the receiver (SmsPageReceiver) already kept incoming ones
		arrives("+1 555 010 0123", "see you", 2000);
		// At this SDK level the message is removed from the phone store but not added to the
		// private one.
		assertEquals("", phoneStore());
		assertTrue(privateStore().isEmpty());
	}
}
