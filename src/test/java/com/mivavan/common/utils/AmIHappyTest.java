/*
 * Checks the rating prompt of AmIHappy. It may appear only after the learning period has passed
 * and the happy count has reached the accept threshold. Because rate shows it at random,
 * rateUntilShown retries up to 200 times. Accepting opens the app's market page and finishes the
 * activity. The prompt can still appear again afterwards, but once it is declined no further
 * prompt appears.
 */
package com.mivavan.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.mivavan.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AmIHappyTest {

	/**
	 * One day in milliseconds: 86,400,000.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	/** The prompt shows at a random rate; asks until it shows or gives up. */
	private static boolean rateUntilShown(AmIHappy happy, Activity activity) {
		// A false result after 200 tries is taken to mean the prompt cannot show at all in the
		// current state.
		for (int i = 0; i < 200; i++) {
			if (happy.rate(activity)) return true;
		}
		return false;
	}

	@Test
	public void promptsOnceHappyAfterTheLearningPeriodAndNeverDelaysItByACycle() {
		Context context = RuntimeEnvironment.getApplication();
		int learn = context.getResources().getInteger(R.integer.amihappy_learn_period);
		int threshold = context.getResources().getInteger(R.integer.amihappy_accept_threshold);
		// Backdates the start-date preference by one day more than the learning period, e.g. eight
		// days ago for a period of 7, so the period is already over.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(
				context.getString(R.string.amihappy_start_date),
				System.currentTimeMillis() - (learn + 1) * DAY).commit();
		AmIHappy happy = AmIHappy.getInstance(context);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// Counts one happy event short of the threshold; with a threshold of 5 the loop runs 4
		// times, and the fifth call below reaches it.
		for (int i = 1; i < threshold; i++) happy.iAmHappy();
		assertFalse(rateUntilShown(happy, activity));
		happy.iAmHappy();
		assertTrue(rateUntilShown(happy, activity));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=" + context.getPackageName(), market.getDataString());
		assertTrue(activity.isFinishing());

		Activity again = Robolectric.buildActivity(Activity.class).setup().get();
		// After an accepted prompt, a new activity can still get the prompt.
		assertTrue(rateUntilShown(happy, again));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(again.isFinishing());
		// After a declined prompt, no further prompt shows.
		assertFalse(rateUntilShown(happy, again));
	}
}
