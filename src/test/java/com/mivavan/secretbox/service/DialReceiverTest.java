/*
 * Checks the outgoing-call receiver against the dial code. dial sends NEW_OUTGOING_CALL as an
 * ordered broadcast whose result data starts as the dialled number, and it returns what a final
 * receiver sees afterwards. Null means the call was cancelled. For the code,
 * WrappedSecretBoxActivity is also started carrying the number as dialled.
 */
package com.mivavan.secretbox.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.mivavan.secretbox.WrappedSecretBoxActivity;
import com.mivavan.secretbox.conf.Configuration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DialReceiverTest {
	private Application mApp;

	@Before
	public void setUp() {
		ReflectionHelpers.setStaticField(Configuration.class, "instance", null);
		mApp = RuntimeEnvironment.getApplication();
	}

	/** Dials as the phone does (ordered NEW_OUTGOING_CALL); the number it then calls, or null. */
	private String dial(String number) {
		Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
		call.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		// Preset to a value no receiver writes, so a final receiver that never ran is told apart
		// from one that saw a cleared (null) result.
		final String[] placed = {"not finished"};
		mApp.sendOrderedBroadcast(call, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				placed[0] = getResultData();
			}
		}, null, 0, number, null);
		shadowOf(Looper.getMainLooper()).idle();
		return placed[0];
	}

	@Test
	public void theDialCodeCancelsTheCallAndOpensTheApp() {
		// Both the plain default code "8888" and the same code with a "##" prefix are caught. Each
		// opens the app, and the intent carries the code exactly as dialled.
		for (String code : new String[]{"8888", "##8888"}) {
			assertNull(dial(code));
			Intent opened = shadowOf(mApp).getNextStartedActivity();
			assertEquals(WrappedSecretBoxActivity.class.getName(), opened.getComponent().getClassName());
			// A non-null resolve shows the started intent names an activity the manifest declares.
			assertNotNull(mApp.getPackageManager().resolveActivity(opened, 0));
			assertEquals(code, opened.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
		}
	}

	@Test
	public void otherNumbersAndTheCodeWithDialOffArePlaced() {
		assertEquals("5550199", dial("5550199"));
		// With the dial code turned off and the singleton cleared so the new setting is read,
		// "8888" is placed unchanged and no activity starts.
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean(Configuration.KEY_ENABLE_DIAL_NUMBER, false).commit();
		ReflectionHelpers.setStaticField(Configuration.class, "instance", null);
		assertEquals("8888", dial("8888"));
		assertNull(shadowOf(mApp).getNextStartedActivity());
	}
}
