/*
 * Checks, under Robolectric, that the ad dialogs send the user to a package's market page when
 * confirmed, and that once the promoted app is installed with a launcher activity the same call
 * starts that app instead. Each test builds a bare activity and lets the dialog code show an
 * AlertDialog. It confirms the dialog through clickPositive, then reads the intent the activity
 * recorded as started.
 */
package com.mivavan.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.mivavan.secretbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AdDialogTest {

	@Test
	public void goProDialogOpensTheMarketPageOfTheProPackage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The package name comes from a string resource, so the market id asserted below follows
		// whatever that resource holds.
		AdDialog.showGoProDialog(activity, activity.getString(R.string.pro_pkg));

		clickPositive();
		assertEquals("market://details?id=com.mivavan.secretbox.key",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void callConfirmIntroducesTheMissingAppAndLaunchesTheInstalledOne() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Nothing is installed for the package named by the call-confirm package resource yet, so
		// launchOrShowApp shows the introduction dialog instead of launching.
		AdDialog.launchOrShowApp(activity, R.string.call_confirm, R.string.call_confirm_desc, R.drawable.ic_call_confirm, R.string.call_confirm_pkg);
		clickPositive();
		assertEquals("market://details?id=com.mivavan.callconfirm",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// Registers the package with Robolectric's package manager, plus one activity answering
		// MAIN with the LAUNCHER category, so a launch intent for the package resolves to that
		// component.
		PackageInfo info = new PackageInfo();
		info.packageName = "com.mivavan.callconfirm";
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		pm.installPackage(info);
		ComponentName main = new ComponentName(info.packageName, "com.mivavan.callconfirm.Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);

		AdDialog.launchOrShowApp(activity, R.string.call_confirm, R.string.call_confirm_desc, R.drawable.ic_call_confirm, R.string.call_confirm_pkg);
		// No click this time: with the app installed, the second call starts it directly, so the
		// next started intent names the registered component.
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
	}

	private static void clickPositive() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted before the started intent is read.
		ShadowLooper.idleMainLooper();
	}
}
