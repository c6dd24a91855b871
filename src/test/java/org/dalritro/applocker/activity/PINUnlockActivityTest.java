package org.dalritro.applocker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.mivavan.secretbox.R;
import com.mivavan.secretbox.conf.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PINUnlockActivityTest {

	/** Starts the lock screen the way SecretBoxActivity and SettingActivity do. */
	private PINUnlockActivity start(int mode) {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// "_pm" picks the mode: 1 creates a PIN by entry and confirmation, 0 checks the stored
		// one. Robolectric only records the start, and the screen is built from the recorded
		// intent.
		caller.startActivityForResult(new Intent(caller, PINUnlockActivity.class).putExtra("_pm", mode), 1);
		Intent started = shadowOf(caller).getNextStartedActivity();
		return Robolectric.buildActivity(PINUnlockActivity.class, started).setup().get();
	}

	/**
	 * Digits must be 0–9, since any other character indexes outside ids. OK is pressed after the
	 * digits, so "" presses only OK.
	 */
	private static void type(Activity pin, String digits) {
		int[] ids = { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
				R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9 };
		for (char c : digits.toCharArray()) {
			pin.findViewById(ids[c - '0']).performClick();
		}
		pin.findViewById(R.id.button_ok).performClick();
	}

	@Test
	public void createReturnsTheConfirmedPinAndStoresNothing() {
		Configuration conf = Configuration.getInstance(RuntimeEnvironment.getApplication());
		String before = conf.mPIN;
		PINUnlockActivity pin = start(1);
		TextView title = (TextView) pin.findViewById(R.id.text_title);

		type(pin, "1234");
		assertEquals(pin.getString(R.string.reenter_pin), title.getText().toString());
		// A mismatch goes back to the first entry, so the next two entries form a new pair.
		type(pin, "1235");
		assertFalse(pin.isFinishing());
		assertEquals(pin.getString(R.string.enter_new_pin), title.getText().toString());

		type(pin, "1234");
		type(pin, "1234");
		assertTrue(pin.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
		assertEquals("1234", shadowOf(pin).getResultIntent().getStringExtra("c"));
		// A created PIN is only returned in the "c" extra. Neither Configuration nor the
		// preferences change.
		assertEquals(before, conf.mPIN);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(pin).contains(Configuration.KEY_PIN));
	}

	@Test
	public void verifyRefusesWrongAndEmptyEntriesAndAcceptsTheStoredPin() {
		PINUnlockActivity pin = start(0);
		Configuration conf = Configuration.getInstance(pin);
		// The PIN is set after the screen has started, so the check has to read it when OK is
		// pressed, not at start.
		conf.mPIN = "4321";
		conf.updatePreference();

		// An empty entry has to be refused like a wrong one. Only the latest toast is checked.
		type(pin, "");
		type(pin, "1111");
		assertFalse(pin.isFinishing());
		assertEquals(pin.getString(R.string.invalid_code), ShadowToast.getTextOfLatestToast());

		type(pin, "4321");
		assertTrue(pin.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
	}

	@Test
	public void backCancels() {
		PINUnlockActivity pin = start(0);
		pin.onBackPressed();
		// Back ends with RESULT_CANCELED, which callers can tell apart from the RESULT_OK of an
		// unlock.
		assertTrue(pin.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pin).getResultCode());
	}
}
