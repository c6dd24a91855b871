package com.mivavan.mmslib;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The Application base of the MMS library: keeps the running instance and its TelephonyManager.
 */
public class MmsApp extends Application {

	private static MmsApp sMmsApp;
	private TelephonyManager mTelephonyManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set only in onCreate, so getApplication returns null before the application is created.
		sMmsApp = this;
	}

	public static MmsApp getApplication() {
		return sMmsApp;
	}

	public TelephonyManager getTelephonyManager() {
		if (mTelephonyManager == null) {
			// Fetched on first use and reused afterwards.
			mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		}
		return mTelephonyManager;
	}
}
