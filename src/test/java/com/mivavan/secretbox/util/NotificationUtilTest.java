package com.mivavan.secretbox.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.mivavan.secretbox.ComposeActivity;
import com.mivavan.secretbox.WrappedSecretBoxActivity;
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
public class NotificationUtilTest {
	private Application mApp;

	@Before
	public void setUp() {
		// Clearing the Configuration singleton makes each test build it against this test's
		// application and preferences.
		ReflectionHelpers.setStaticField(Configuration.class, "instance", null);
		mApp = RuntimeEnvironment.getApplication();
		// Only this number is stored as a private contact. 5550199 in the second test is not
		// stored, yet its notification still has to open its own number.
		Contact contact = new Contact();
		Address phone = new Address();
		phone.mAddress = "(555) 010-0123";
		phone.mType = Address.TYPE_PHONE;
		contact.mPhones.add(phone);
		DbHelper.getInstance(mApp).addPrivate_Contact(contact);
	}

	/**
	 * Posts one inbox notification and returns the first one the shadow manager holds, so it is
	 * only valid while nothing else has been posted in the test.
	 */
	private Notification post() {
		NotificationUtil.addNotification(mApp, LogEntry.TYPE_INBOX, "(555) 010-0123", ComposeActivity.class);
		return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
	}

	@Test
	public void tappingTheNotificationOpensTheLockedAppOnTheNumber() throws Exception {
		// send() fires the PendingIntent. Robolectric records the activity it starts instead of
		// launching it.
		post().contentIntent.send();

		Intent opened = shadowOf(mApp).getNextStartedActivity();
		assertEquals(WrappedSecretBoxActivity.class.getName(), opened.getComponent().getClassName());
		// A non-null resolve shows the wrapper activity is declared in the manifest, not just
		// named in the intent.
		assertNotNull(mApp.getPackageManager().resolveActivity(opened, 0));
		assertEquals("(555) 010-0123", opened.getStringExtra("NUMBER"));
		assertTrue(opened.getBooleanExtra("lock", false));
	}

	@Test
	public void eachSendersNotificationOpensItsOwnNumber() throws Exception {
		NotificationUtil.addNotification(mApp, LogEntry.TYPE_INBOX, "(555) 010-0123", ComposeActivity.class);
		NotificationUtil.addNotification(mApp, LogEntry.TYPE_INBOX, "5550199", ComposeActivity.class);
		List<String> opened = new ArrayList<String>();
		for (Notification n : shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			n.contentIntent.send();
			// getNextStartedActivity removes the intent it returns, so each pass reads the one its
			// own notification just started.
			opened.add(shadowOf(mApp).getNextStartedActivity().getStringExtra("NUMBER"));
		}

		// Two entries mean the second post left the first notification in place.
		assertEquals(2, opened.size());
		assertTrue(opened.contains("(555) 010-0123"));
		assertTrue(opened.contains("5550199"));
	}

	@Test
	public void aContactWithoutItsOwnTextGetsTheSettingsTextOrNewMessage() {
		// commit() writes at once, so the title is stored before the notification is built.
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString(Configuration.NOTIFICATION_TITLE, "Weather").commit();
		Notification n = post();

		assertEquals("Weather", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("New message", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
