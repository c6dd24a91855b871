/*
 * Robolectric tests of the settings screen. Each test clears the Configuration singleton, and
 * licensed paths first store a valid licence status. The helpers act as a user would: tap clicks
 * the preference's row in the screen's list, edit types into an EditTextPreference dialog and
 * presses OK, and goProShown checks for the upgrade dialog by its title and then dismisses it.
 * Assertions read Configuration and the default shared preferences, the intents the screen
 * started, and the enabled state of the launcher component.
 */
package com.mivavan.secretbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mivavan.common.utils.LicenseUtil;
import com.mivavan.secretbox.conf.Configuration;

import org.dalritro.applocker.activity.PINUnlockActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Before
	public void setUp() {
		// Without this reset, Configuration values cached by an earlier test would be returned.
		ReflectionHelpers.setStaticField(Configuration.class, "instance", null);
	}

	/** Tests of licensed paths begin behind the licence check, as the key app's accept leaves it. */
	private static void licensed() {
		LicenseUtil.setLicenseStatus(RuntimeEnvironment.getApplication(), R.string.license_status_key,
				LicenseUtil.LICENSE_STATUS_VALID);
	}

	private static ActivityController<SettingActivity> open() {
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		ShadowLooper.idleMainLooper();
		return controller;
	}

	/** Taps the preference's row in the screen's list, as the user does. */
	private static void tap(SettingActivity s, Preference pref) {
		ListView list = s.getListView();
		ListAdapter adapter = list.getAdapter();
		// Rows are matched by identity with the preference object; if the preference is not in the
		// adapter, nothing is clicked.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == pref) list.performItemClick(null, i, adapter.getItemId(i));
		}
		ShadowLooper.idleMainLooper();
	}

	private static void tap(SettingActivity s, String key) {
		tap(s, s.findPreference(key));
	}

	/** Types the text into the preference's dialog and presses OK. */
	private static void edit(SettingActivity s, String key, String text) {
		tap(s, key);
		((EditTextPreference) s.findPreference(key)).getEditText().setText(text);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Whether the upgrade dialog is showing; it is closed again. */
	private static boolean goProShown(Activity a) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		boolean shown = dialog != null && dialog.isShowing()
				&& a.getString(R.string.pro_version).equals(shadowOf(dialog).getTitle().toString());
		// The dialog is dismissed so a later call cannot count the same dialog as still showing.
		if (dialog != null) dialog.dismiss();
		return shown;
	}

	@Test
	public void changedSettingsAreWhatConfigurationReadsWhenTheScreenPauses() {
		licensed();
		ActivityController<SettingActivity> controller = open();
		SettingActivity s = controller.get();
		Configuration conf = Configuration.getInstance(s);
		edit(s, Configuration.TIME_TO_EXPIRE, "30");
		edit(s, Configuration.NOTIFICATION_MESSAGE, "Hi");
		// Each tap toggles a checkbox; the false values after the pause show these checkboxes
		// start checked.
		tap(s, Configuration.HANDLE_SMS);
		tap(s, Configuration.HANDLE_CALL_LOGS);
		tap(s, Configuration.HANDLE_MMS);
		tap(s, Configuration.NOTIFICATION);
		// mNotification already reads true right after the tap, and after the pause it reads
		// false.
		assertTrue(conf.mNotification);

		// The remaining values are asserted only after pausing, and the idle checkpoint is then no
		// later than now.
		controller.pause();
		assertEquals(30L, conf.getTimeToExpire());
		assertEquals("Hi", conf.getNotificationMessage());
		assertFalse(conf.isHandleSMS());
		assertFalse(conf.isHandleCallLogs());
		assertFalse(conf.isHandleMMS());
		assertFalse(conf.mNotification);
		assertTrue(conf.mTimeToExpireCheckpoint <= System.currentTimeMillis());
	}

	@Test
	public void switchingThePinOnEnablesChangePinWhichCreatesThenChangesThePin() {
		// With the lock stored as off, Change PIN stays disabled until the lock switch is tapped.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(Configuration.KEY_ENABLE_PIN, false).commit();
		SettingActivity s = open().get();
		Configuration conf = Configuration.getInstance(s);
		Preference changePin = s.findPreference(SettingActivity.KEY_CHANGE_PIN);
		assertFalse(changePin.isEnabled());
		tap(s, Configuration.KEY_ENABLE_PIN);
		assertTrue(changePin.isEnabled());

		tap(s, changePin);
		Intent create = shadowOf(s).getNextStartedActivity();
		assertEquals(1, create.getIntExtra("_pm", -1));
		PINUnlockActivity pin = Robolectric.buildActivity(PINUnlockActivity.class, create).setup().get();
		// Digits 4 and 2 with OK are entered twice, once to enter and once to confirm, so "42" is
		// stored.
		for (int i = 0; i < 2; i++) {
			pin.findViewById(R.id.button4).performClick();
			pin.findViewById(R.id.button2).performClick();
			pin.findViewById(R.id.button_ok).performClick();
		}
		// The result is fed back under the same intent that was started.
		shadowOf(s).receiveResult(create, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
		assertEquals("42", conf.mPIN);
		assertEquals("42", PreferenceManager.getDefaultSharedPreferences(s).getString(Configuration.KEY_PIN, null));

		tap(s, changePin);
		// Once a PIN exists, Change PIN asks for mode 2 instead of creation mode 1.
		assertEquals(2, shadowOf(s).getNextStartedActivity().getIntExtra("_pm", -1));
	}

	@Test
	public void unlicensedUserGetsProItemsDisabledBuyProAndTheGoProDialog() {
		SettingActivity s = open().get();
		for (String key : new String[] { "notification_icon", "notification_app", "notification_vibrate", "handle_mms" }) {
			assertFalse(key, s.findPreference(key).isEnabled());
		}
		ListAdapter rows = s.getListView().getAdapter();
		// The Buy Pro row is the last row of the list, and tapping it opens the key app's market
		// page.
		Preference buyPro = (Preference) rows.getItem(rows.getCount() - 1);
		assertEquals(s.getString(R.string.buy_pro), buyPro.getTitle().toString());
		tap(s, buyPro);
		assertEquals("market://details?id=com.mivavan.secretbox.key", shadowOf(s).getNextStartedActivity().getDataString());

		tap(s, Configuration.KEY_ENABLE_DIAL_NUMBER);
		assertTrue(goProShown(s));
		// The upgrade dialog appears and the checkbox is left unchecked.
		assertFalse(((CheckBoxPreference) s.findPreference(Configuration.KEY_ENABLE_DIAL_NUMBER)).isChecked());
		tap(s, SettingActivity.KEY_HIDE_ICON);
		assertTrue(goProShown(s));
		// disabled in the list; its handler still answers with the upgrade dialog
		s.onPreferenceClick(s.findPreference("notification_icon"));
		assertTrue(goProShown(s));
		// The launcher component keeps its default state, so the icon is not hidden and no
		// activity is started.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, s.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(s, SecretBoxActivity.class)));
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void licensedUserHidesTheLauncherIconAfterConfirming() {
		licensed();
		SettingActivity s = open().get();
		Preference hideIcon = s.findPreference(SettingActivity.KEY_HIDE_ICON);
		// Before hiding, the title offers to hide the icon and the dial-number setting is
		// disabled.
		assertEquals(s.getString(R.string.hide_icon_disable), hideIcon.getTitle().toString());
		assertFalse(s.findPreference(Configuration.KEY_DIAL_NUMBER).isEnabled());

		tap(s, hideIcon);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation message must mention 8888.
		assertTrue(shadowOf(confirm).getMessage().toString().contains("8888"));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming disables the main activity's launcher component, flips the title, and enables
		// the dial-number and disable-password settings.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, s.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(s, SecretBoxActivity.class)));
		assertEquals(s.getString(R.string.hide_icon_enable), hideIcon.getTitle().toString());
		assertTrue(s.findPreference(Configuration.KEY_DIAL_NUMBER).isEnabled());
		assertTrue(s.findPreference(Configuration.KEY_DISABLE_PASSWORD).isEnabled());
	}

	@Test
	public void licensedUserPicksTheNotificationIcon() {
		licensed();
		SettingActivity s = open().get();
		tap(s, Configuration.NOTIFICATION_ICON);
		NotificationIconChooser chooser = Robolectric.buildActivity(NotificationIconChooser.class,
				shadowOf(s).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) chooser.findViewById(R.id.gridview);
		// Clicking grid position 2 stores icon index 2 in Configuration and closes the chooser.
		grid.performItemClick(null, 2, grid.getItemIdAtPosition(2));
		assertEquals(2, Configuration.getInstance(s).getNotificationIcon());
		assertTrue(chooser.isFinishing());
	}
}
