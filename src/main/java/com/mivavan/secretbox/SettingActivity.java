/*
 * Preference screen for app settings. It disables pro features when the license is invalid, keeps
 * the change-PIN entry in step with the PIN checkbox, takes a new PIN from PINUnlockActivity, and
 * toggles the SecretBoxActivity component after a confirmation dialog. All clicks go through
 * onPreferenceClick, which matches them by preference object or by key. On pause it reloads
 * Configuration from storage and resets its expiry checkpoint to the current time.
 */
package com.mivavan.secretbox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;

import com.mivavan.common.dialog.AdDialog;
import com.mivavan.common.utils.ComponentUtil;
import com.mivavan.common.utils.Intents;
import com.mivavan.secretbox.conf.Configuration;
import com.mivavan.secretbox.util.DialogUtil;
import com.mivavan.secretbox.util.TimeUtils;

import org.dalritro.applocker.activity.PINUnlockActivity;

public class SettingActivity extends PreferenceActivity implements
		Preference.OnPreferenceClickListener {

	public static final String KEY_CHANGE_PIN = "change_pin";

	public static final String KEY_HIDE_ICON = "hide_icon";
	
	/**
	 * Request code that lets onActivityResult tell the PIN screen's result apart from other
	 * results.
	 */
	private static final int PIN_ACTIVITY = 1;

	private Configuration mConf;
	private CheckBoxPreference enablePIN;
	private CheckBoxPreference enablePattern;
	private Preference changePIN;
	private Preference mBuyPro;
	private Preference notificationIcon;
	private boolean isHideAppIcon;
	private Preference hideIconPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// The result is set here because the back button finishes the screen, which hands it
		// over, before onPause runs.
		setResult(RESULT_OK);

		// Unlicensed users get this listener on enable_dial, so a tap shows the go-pro dialog and
		// unchecks the box again.
		if (SecretBoxApp.isInvalidLicense(this)) {
			Preference pref = findPreference("enable_dial");
			if (pref != null) {
				pref.setOnPreferenceClickListener(this);
			}
		}
		
		mConf = Configuration.getInstance(this);

		changePIN = findPreference(KEY_CHANGE_PIN);
		changePIN.setOnPreferenceClickListener(this);
		changePIN.setEnabled(mConf.mEnablePIN);
		enablePIN = (CheckBoxPreference) findPreference(Configuration.KEY_ENABLE_PIN);
		enablePIN.setOnPreferenceClickListener(this);

		notificationIcon = findPreference("notification_icon");
		if (notificationIcon != null) {
			notificationIcon.setOnPreferenceClickListener(this);
		}

		if (SecretBoxApp.isInvalidLicense(this)) {
			
			// These keys must exist in R.xml.preferences, because the findPreference results here
			// are used without a null check.
			findPreference("notification_icon").setEnabled(false);
			findPreference("notification_app").setEnabled(false);
			findPreference("notification_vibrate").setEnabled(false);
			findPreference("handle_mms").setEnabled(false);
		}

		enablePattern = (CheckBoxPreference) findPreference(Configuration.KEY_ENABLE_PATTERN);
		if (enablePattern != null) {
			enablePattern.setOnPreferenceClickListener(this);
		}

		// Built even when it is not added to the screen, because onPreferenceClick calls
		// mBuyPro.equals on every click and needs a non-null object.
		mBuyPro = new Preference(this);
		if (SecretBoxApp.isInvalidLicense(this)) {
			mBuyPro.setTitle(R.string.buy_pro);
			mBuyPro.setOnPreferenceClickListener(this);
			getPreferenceScreen().addPreference(mBuyPro);
		}
		
		// The flag holds whether the SecretBoxActivity component is currently enabled.
		// onHideIconChanged then sets the toggle's title and, when the flag is true, disables the
		// dial-number and disable-password entries.
		isHideAppIcon = ComponentUtil.isComponentEnabled(this, SecretBoxActivity.class);
		hideIconPref = findPreference(KEY_HIDE_ICON);
		if (hideIconPref != null) {
			hideIconPref.setOnPreferenceClickListener(this);
		}
		onHideIconChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The same result as set in onCreate.
		setResult(RESULT_OK);

		// Re-reads the stored preferences so the Configuration fields reflect what was edited on
		// this screen.
		Configuration.getInstance(this).loadPreference();

		// update timeToExpireCheckpoint.
		Configuration.getInstance(this).mTimeToExpireCheckpoint = TimeUtils
				.getTime();
	}
	
	private void onHideIconChanged() {
		if (hideIconPref != null) {
			hideIconPref.setTitle(isHideAppIcon ? R.string.hide_icon_disable : R.string.hide_icon_enable);
		}
		findPreference(Configuration.KEY_DIAL_NUMBER).setEnabled(!isHideAppIcon);
		findPreference(Configuration.KEY_DISABLE_PASSWORD).setEnabled(!isHideAppIcon);
	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {

		if ("enable_dial".equals(preference.getKey())) {
			DialogUtil.createGoProDialog(this, getString(R.string.pro_pkg));
			// restore state
			((CheckBoxPreference)preference).setChecked(false);
		} else if (mBuyPro.equals(preference)) {
			Intents.startMarketAppActivity(this, getString(R.string.pro_pkg));
		} else if (notificationIcon.equals(preference)) {
			if (SecretBoxApp.isInvalidLicense(this)) {
				AdDialog.showGoProDialog(this, getString(R.string.pro_pkg));
			} else {
				startActivity(new Intent(this, NotificationIconChooser.class));
			}
		} else if (Configuration.KEY_ENABLE_PIN.equals(preference.getKey())) {
			// The checkbox has already toggled when the click listener runs, so isChecked gives
			// the new state.
			changePIN.setEnabled(enablePIN.isChecked());
		} else if (KEY_CHANGE_PIN.equals(preference.getKey())) {
			Intent i = new Intent(this, PINUnlockActivity.class);
			// 1: set a new PIN, 2: change the existing PIN
			i.putExtra("_pm", TextUtils.isEmpty(mConf.mPIN) ? 1 : 2);
			startActivityForResult(i, PIN_ACTIVITY);
		} else if (KEY_HIDE_ICON.equals(preference.getKey())) {
			if (SecretBoxApp.isInvalidLicense(this)) {
				AdDialog.showGoProDialog(this, getString(R.string.pro_pkg));
			} else {
				String title = getString(isHideAppIcon ? R.string.hide_icon_disable : R.string.hide_icon_enable);
				// The dial number is formatted into the warning so the user sees it before
				// confirming.
				String message = getString(isHideAppIcon ? R.string.hide_icon_disable_warning_msg
						: R.string.hide_icon_enable_warning_msg, mConf.getDialNumber());

				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										
										// Only Yes flips the flag, applies it to the component and
										// refreshes the dependent entries. No leaves everything
										// unchanged.
										isHideAppIcon = !isHideAppIcon;
										ComponentUtil.setComponentEnabled(getApplicationContext(), SecretBoxActivity.class, isHideAppIcon);
										onHideIconChanged();
									}
								})
								.setNegativeButton(android.R.string.no, null).show();
			}
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == PIN_ACTIVITY) {
			// On RESULT_OK the new PIN arrives in extra "c" and is saved. A cancelled PIN screen
			// leaves mPIN unchanged.
			if (resultCode == RESULT_OK) {
				mConf.mPIN = data.getStringExtra("c");
				mConf.updatePreference();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
