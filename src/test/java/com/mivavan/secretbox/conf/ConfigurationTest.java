/*
 * Checks how Configuration reads the default shared preferences and the licence status
 * SecretBoxApp reports. The first test stores values that must be rejected and checks the
 * fallbacks, then writes the PIN and icon through updatePreference and reads them from a fresh
 * instance. Each test clears the static singleton first so it is built from that test's
 * application.
 */
package com.mivavan.secretbox.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.mivavan.common.utils.LicenseUtil;
import com.mivavan.secretbox.R;
import com.mivavan.secretbox.SecretBoxApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// the singleton keeps the first context it was given; each test has a new application
		ReflectionHelpers.setStaticField(Configuration.class, "instance", null);
	}

	@Test
	public void readsTheSettingsScreensValuesWithItsFallbacks() {
		// An empty dial number falls back to "8888", and "soon" is not a number, so the expiry
		// falls back to 90. The string "2" is parsed to the int 2. HANDLE_SMS is never written, so
		// isHandleSMS gives true.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(Configuration.KEY_DIAL_NUMBER, "")
				.putString(Configuration.TIME_TO_EXPIRE, "soon")
				.putString(Configuration.NOTIFICATION_APP, "2")
				.putBoolean(Configuration.HANDLE_CALL_LOGS, false)
				.commit();
		Configuration conf = Configuration.getInstance(app);
		assertEquals("8888", conf.getDialNumber());
		assertEquals(90L, conf.getTimeToExpire());
		assertEquals(2, conf.getNotificationClick());
		assertFalse(conf.isHandleCallLogs());
		assertTrue(conf.isHandleSMS());

		conf.mPIN = "1234";
		conf.setNotificationIcon(3);
		// updatePreference writes the fields back to the preferences. Clearing the singleton
		// forces a re-read, so the asserts prove the values were stored and not only held in
		// memory.
		conf.updatePreference();
		ReflectionHelpers.setStaticField(Configuration.class, "instance", null);
		conf = Configuration.getInstance(app);
		assertEquals("1234", conf.mPIN);
		assertEquals(3, conf.getNotificationIcon());
	}

	@Test
	public void startWithoutTheKeyPackageStoresAnInvalidLicence() {
		// No licence status has been stored yet, so it counts as invalid. Storing
		// LICENSE_STATUS_VALID under license_status_key flips the answer.
		assertTrue(SecretBoxApp.isInvalidLicense(app));
		LicenseUtil.setLicenseStatus(app, R.string.license_status_key, LicenseUtil.LICENSE_STATUS_VALID);
		assertFalse(SecretBoxApp.isInvalidLicense(app));
	}
}
