/*
 * Theme picker that applies a chosen theme through SMSThemeManager and gates themes by the license
 * check. Version 1 themes go through handleV1 and all other versions go through handleOther; a
 * null theme is ignored. On success a warning toast is shown, and only the path for versions other
 * than 1 also finishes the screen.
 */
package com.mivavan.secretbox;

import android.widget.Toast;

import com.mivavan.common.dialog.AdDialog;
import com.mivavan.common.theme.ThemeManager;
import com.mivavan.common.theme.model.ThemeInfo;
import com.mivavan.secretbox.theme.SMSThemeManager;
import com.mivavan.store.ui.ThemeManagerActivity;

public class SBThemeManagerActivity extends ThemeManagerActivity  {
	
	@Override
	public void onThemeChange(ThemeInfo theme) {
		if (theme != null) {
			if (theme.version == 1) {
				handleV1(theme);
			} else {
				handleOther(theme);
			}
		}
	}

	/**
	 * handle for versions other than 1
	 * @param info
	 */
	private void handleOther(ThemeInfo info) {
		// Pro-only themes need a valid license, while other themes apply regardless of license.
		if (info.proOnly && SecretBoxApp.isInvalidLicense(this)) {
			AdDialog.showGoProDialog(this, R.string.theme_manager, R.string.theme_manager_msg, getString(R.string.pro_pkg));
		} else {
			if (info != null && getThemeManager().setChosenTheme(info)) {
				Toast.makeText(this, R.string.change_theme_warning, Toast.LENGTH_LONG)
					.show();
				finish();
			}
		}
	}
	
	/**
	 * handle for only version == 1
	 * @param info
	 */
	private void handleV1(ThemeInfo info) {
		// Without a license, only this app's own default.xml and theme2.xml are allowed, and any
		// other file or package shows the go-pro dialog. Licensed users may apply any theme.
		if (SecretBoxApp.isInvalidLicense(this)) {
			if (getPackageName().equals(info.packageName) ) {
				if ("default.xml".equals(info.fileName) || "theme2.xml".equals(info.fileName)) {
					if (info != null && getThemeManager().setChosenTheme(info)) {
						showChangeThemeHint();
					}
				} else {
					AdDialog.showGoProDialog(this, R.string.theme_manager, R.string.theme_manager_msg, getString(R.string.pro_pkg));
				}
			} else {
				AdDialog.showGoProDialog(this, R.string.theme_manager, R.string.theme_manager_msg, getString(R.string.pro_pkg));
			}
		} else {
			if (info != null && getThemeManager().setChosenTheme(info)) {
				showChangeThemeHint();
			}
		}
	}
	
	private void showChangeThemeHint() {
		Toast.makeText(this, R.string.change_theme_warning, Toast.LENGTH_LONG).show();
	}
	
	@Override
	protected ThemeManager getThemeManager() {
		return SMSThemeManager.getInstance(this);
	}
}
