/*
 * Sends real GSM SMS_RECEIVED broadcasts and checks whether the app's manifest receiver lets the
 * SMS app below it have the message. A receiver registered at priority 0 records each body it
 * gets, so an empty list means the broadcast stopped above it. Setup stores a private contact with
 * its own notification title and text. The tests cover the message being kept, a store that
 * refuses writes, and messages that are passed on.
 */
package com.mivavan.secretbox.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Telephony;

import com.android.internal.telephony.gsm.SmsMessage;
import com.mivavan.secretbox.conf.Configuration;
import com.mivavan.secretbox.db.DbHelper;
import com.mivavan.secretbox.model.Address;
import com.mivavan.secretbox.model.Contact;
import com.mivavan.secretbox.model.LogEntry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SmsPageReceiverTest {
	private Context mContext;
	/** What the phone's own SMS app, below the manifest's receiver, was given */
	private final List<String> mSmsApp = new ArrayList<String>();

	@Before
	public void setUp() {
		// Cleared so Configuration is built from this test's application and its preferences.
		ReflectionHelpers.setStaticField(Configuration.class, "instance", null);
		mContext = RuntimeEnvironment.getApplication();
		Contact contact = new Contact();
		contact.mNotifTitle = "Aunt May";
		contact.mNotifMessage = "Tea at five";
		Address phone = new Address();
		phone.mAddress = "(555) 010-0123";
		phone.mType = Address.TYPE_PHONE;
		contact.mPhones.add(phone);
		DbHelper.getInstance(mContext).addPrivate_Contact(contact);
		IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		// At priority 0 it runs after any higher-priority receiver of the ordered broadcast, so an
		// abort there keeps the message from it.
		filter.setPriority(0);
		mContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// getMessagesFromIntent decodes "pdus" using "format"; only the first part's body
				// is recorded.
				mSmsApp.add(Telephony.Sms.Intents.getMessagesFromIntent(intent)[0].getDisplayMessageBody());
			}
		}, filter);
	}

	/** Sends SMS_RECEIVED as the phone does: ordered, carrying a GSM deliver PDU after an empty SMSC. */
	private void receive(String from, String body) {
		// The null SMSC argument means encodedMessage holds the TPDU only. The new array is
		// zero-filled and the TPDU is copied one byte in, so pdu[0] is 0, the SMSC length the
		// parser expects first.
		byte[] tpdu = SmsMessage.getDeliverPdu(null, from, body, 1700000000000L).encodedMessage;
		byte[] pdu = new byte[tpdu.length + 1];
		System.arraycopy(tpdu, 0, pdu, 1, tpdu.length);
		Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		sms.putExtra("pdus", new Object[]{pdu});
		sms.putExtra("format", "3gpp");
		// Sent ordered so a receiver can abort it before lower-priority ones run.
		mContext.sendOrderedBroadcast(sms, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ArrayList<LogEntry> privateStore() {
		return DbHelper.queryPrivateSMS(mContext, null, null, false, true);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void anSmsFromAPrivateNumberIsKeptAndHiddenFromTheSmsApp() {
		receive("+15550100123", "see you");

		// The SMS app got nothing. The kept entry uses the contact's stored number form, not the
		// "+1" form it arrived in.
		assertTrue(mSmsApp.isEmpty());
		ArrayList<LogEntry> kept = privateStore();
		assertEquals(1, kept.size());
		assertEquals("(555) 010-0123", kept.get(0).mAddress);
		assertEquals("see you", kept.get(0).mBody);
		assertEquals(LogEntry.TYPE_INBOX, kept.get(0).mType);
		assertEquals(DbHelper.TRUE, DbHelper.getInstance(mContext).queryContact("(555) 010-0123").mCreated);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// NEW_LOG is the last broadcast sent, and it carries the kept entry as the parcelable
		// "_LOG".
		Intent newLog = sent.get(sent.size() - 1);
		assertEquals("com.mivavan.secretbox.NEW_LOG", newLog.getAction());
		LogEntry announced = newLog.getParcelableExtra("_LOG");
		assertEquals("see you", announced.mBody);
		assertEquals("(555) 010-0123", announced.mAddress);
		// The notification shows the contact's own title and text, not the sender or the message
		// body.
		Notification n = notifications().get(0);
		assertEquals("Aunt May", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Tea at five", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void anSmsFromAPrivateNumberThatCannotBeStoredIsLeftToTheSmsApp() {
		// query_only makes the database refuse writes, so the message cannot be kept and reaches
		// the SMS app unchanged.
		DbHelper.getInstance(mContext).getWritableDatabase().execSQL("PRAGMA query_only = 1");
		receive("+15550100123", "see you");

		assertEquals("[see you]", mSmsApp.toString());
	}

	@Test
	public void otherNumbersAndAllSmsWithHandleSmsOffAreLeftToTheSmsApp() {
		receive("5550199", "hello");
		// With HANDLE_SMS off, even the private number is passed on; nothing is stored and nothing
		// is notified.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(Configuration.HANDLE_SMS, false).commit();
		receive("+15550100123", "see you");

		assertEquals("[hello, see you]", mSmsApp.toString());
		assertTrue(privateStore().isEmpty());
		assertTrue(notifications().isEmpty());
	}
}
