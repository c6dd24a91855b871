/*
 * Checks the dialog shown when a licence check is refused. checkAndGetDialog runs doCheck with a
 * key string and a byte array, idles the main looper and returns the showing dialog titled
 * "Application not licensed". The test then uses the negative button on one activity and the
 * positive button on a second. Quit finishes the activity; Buy opens the app's market page and
 * also finishes it. Each part ends with onDestroy on the instance obtained for that activity.
 */
package com.mivavan.common.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MarketLicensingWrapperTest {

	private static AlertDialog checkAndGetDialog(Activity activity, DefaultLicenseCheckerCallback callback) {
		// The test relies on this check ending refused; idling the main looper lets the result
		// reach the main thread and show the dialog.
		MarketLicensingWrapper.getInstance(activity).doCheck("key", new byte[] { 1, 2, 3 }, callback);
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Application not licensed", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	@Test
	public void refusedLicenceShowsTheDialogWhoseQuitFinishesAndBuyOpensTheMarket() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With a null callback the negative button still has to finish the activity.
		checkAndGetDialog(activity, null).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
		MarketLicensingWrapper.getInstance(activity).onDestroy();

		Activity buyer = Robolectric.buildActivity(Activity.class).setup().get();
		// With a DefaultLicenseCheckerCallback bound to the second activity, the positive button
		// opens the market page of the app package and finishes that activity as well.
		checkAndGetDialog(buyer, new DefaultLicenseCheckerCallback(buyer))
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("market://details?id=com.mivavan.secretbox",
				shadowOf(buyer).getNextStartedActivity().getDataString());
		assertTrue(buyer.isFinishing());
		MarketLicensingWrapper.getInstance(buyer).onDestroy();
	}
}
