/*
 * Checks that starting the market page for a result passes the request code through, targets the
 * given package's details page and leaves FLAG_ACTIVITY_NEW_TASK unset.
 */
package com.mivavan.common.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IntentsTest {

	@Test
	public void theMarketPageStartedForAResultStaysInTheCallersTask() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Intents.startMarketAppActivityForResult(activity, activity.getPackageName(), 4);

		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(4, started.requestCode);
		assertEquals("market://details?id=" + activity.getPackageName(), started.intent.getDataString());
		// Masking with the flag gives zero only when it is absent; with that flag set, Android
		// cancels a result started this way at once, so the caller would never get one.
		assertEquals(0, started.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}
}
