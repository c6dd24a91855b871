/*
 * Application class that records an invalid license at startup when this package's signature does
 * not match the pro package's, and exposes the stored status.
 */
package com.mivavan.secretbox;

import android.content.Context;

import com.mivavan.common.utils.LicenseUtil;
import com.mivavan.mmslib.MmsApp;
import com.mivavan.secretbox.util.L;

public class SecretBoxApp extends MmsApp {
	@Override
	public void onCreate() {
		super.onCreate();

		// check for valid license, if not valid, just set LICENSE_STATUS invalid
		if (getPackageManager().checkSignatures(getPackageName(),
				getString(R.string.pro_pkg)) < 0) {
			LicenseUtil.setLicenseStatus(this, R.string.license_status_key, LicenseUtil.LICENSE_STATUS_NO);
			L.e("Key package not found");
		} else {
			L.e("Key package found");
		}
	}
	
	public static boolean isInvalidLicense(Context context) {
		return LicenseUtil.isInvalidLicenseStatus(context, R.string.license_status_key);
	}
}
