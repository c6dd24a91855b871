/*
 * Checks that the MMS setting is read under its own preference key. SMS is stored on and MMS off,
 * so a getter that read the SMS key for MMS would fail the second assert.
 */
package com.mivavan.secretbox.conf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HandleMmsSettingTest {

	@Test
	public void handleMmsIsReadUnderItsOwnKey() {
		Application app = RuntimeEnvironment.getApplication();
		// the singleton keeps the first context it was given; each test has a new application
		ReflectionHelpers.setStaticField(Configuration.class, "instance", null);
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(Configuration.HANDLE_SMS, true)
				.putBoolean(Configuration.HANDLE_MMS, false)
				.commit();
		// Built after the commit and after the singleton was cleared, so this instance reads
		// exactly these two values.
		Configuration conf = Configuration.getInstance(app);
		assertTrue(conf.isHandleSMS());
		assertFalse(conf.isHandleMMS());
	}
}
