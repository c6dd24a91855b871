/*
 * Keeps one process-wide license checker tied to the activity that created the singleton. The
 * public doCheck builds a LicenseChecker with a ServerManagedPolicy encoded with the salt, package
 * name and device id. It then starts the check using the caller's callback or a built-in one that
 * shows the unlicensed dialog. onDestroy releases the checker and clears the singleton, so the
 * next getInstance binds the activity it is given.
 */
package com.mivavan.common.licensing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.mivavan.common.R;
import com.mivavan.common.utils.Intents;

public class MarketLicensingWrapper {

	/**
	 * Cleared only by onDestroy, and only when a checker exists.
	 */
	private static MarketLicensingWrapper instance = null;
	
	Activity activity = null;
	
	private LicenseChecker mChecker;
	
	private LicenseCheckerCallback mLicenseCheckerCallback;
	
	/**
	 * Built-in callback used when doCheck gets null. Allowed does nothing. Unlicensed shows the
	 * dialog unless the activity is finishing. Application errors lead to no visible action.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

        public void allow() {
            return;
        }

        public void dontAllow() {           
            if (activity.isFinishing()) {
                return;
            }
            showDialog();
        }

        public void applicationError(LicenseCheckerCallback.ApplicationErrorCode errorCode) {
            if (activity.isFinishing()) {
            } 
        } 
    }
	
	/**
	 * The activity is stored only when the instance is created. Later calls return the existing
	 * instance with its first activity until onDestroy clears it.
	 */
	public static final MarketLicensingWrapper getInstance(Activity activity){
		
		if (instance == null){
			synchronized (MarketLicensingWrapper.class) {
				instance = new MarketLicensingWrapper();
				instance.activity = activity;
			}
		}

		return instance;
	}
	
	/**
	 * Each call builds a new checker, replacing any earlier one, and starts the check immediately.
	 */
	public void doCheck(String BASE64_PUBLIC_KEY, byte[] SALT, LicenseCheckerCallback callback){
        // This literal is kept if reading ANDROID_ID throws, so the check still proceeds.
        String deviceId = "deviceId";
        try {
            deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable ex){
            
        }
        mLicenseCheckerCallback = callback;
        if (mLicenseCheckerCallback == null){
            mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        }
        
        // The checker and policy receive the application context, not the activity itself.
        mChecker = new LicenseChecker(
                    activity.getApplicationContext(),
                    new ServerManagedPolicy(activity.getApplicationContext(), 
                            new AESObfuscator(SALT, activity.getPackageName(), deviceId)),
                    BASE64_PUBLIC_KEY);

       doCheck(); 
	}
	
	private void doCheck(){
		mChecker.checkAccess(mLicenseCheckerCallback);
	}

	/**
	 * If doCheck never ran, mChecker is null and the singleton is left in place.
	 */
	public synchronized void onDestroy() {
		if (mChecker != null) {
			mChecker.onDestroy();
			mChecker = null;
			instance = null;
		}		
	}
	
	/**
	 * All three exits (buy, quit and cancel) finish the stored activity; buy first opens its store
	 * page.
	 */
	protected void showDialog() {
        new AlertDialog.Builder(activity)
        .setTitle(R.string.unlicensed_dialog_title)
        .setMessage(R.string.unlicensed_dialog_body)
        .setPositiveButton(R.string.buy_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intents.startMarketAppActivity(activity, activity.getPackageName());
                        activity.finish();
                    }
                })
        .setNegativeButton(R.string.quit_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .create().show();
    }
}
