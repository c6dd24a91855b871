/*
 * Follows boot to the service: BOOT_COMPLETED reaches the app's receiver, which starts
 * PrivateBoxService. The test then creates the service itself and delivers two start commands. It
 * checks that the call-log and SMS observers end up registered once each, not once per start.
 */
package com.mivavan.secretbox.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;

import com.mivavan.secretbox.conf.Configuration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PrivateBoxServiceTest {

	@Before
	public void setUp() {
		ReflectionHelpers.setStaticField(Configuration.class, "instance", null);
	}

	@Test
	public void bootStartsTheServiceWhichRegistersEachWatcherOnce() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// getNextStartedService only records the start intent; nothing creates the service from
		// it, so the test builds it below with that intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PrivateBoxService.class.getName(), started.getComponent().getClassName());

		// the system creates it, then hands it each start (the list starts it again on every launch)
		Robolectric.buildService(PrivateBoxService.class, started).create().startCommand(0, 1).startCommand(0, 2);
		ContentResolver cr = app.getContentResolver();
		// A count of 1 per URI after two starts shows that a later start does not register the
		// observers again.
		assertEquals(1, shadowOf(cr).getContentObservers(CallLog.Calls.CONTENT_URI).size());
		assertEquals(1, shadowOf(cr).getContentObservers(Uri.parse("content://sms")).size());
	}
}
