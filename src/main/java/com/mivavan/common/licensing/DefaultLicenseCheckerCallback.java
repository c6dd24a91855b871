/*
 * License-check callback for one activity. A licensed result is only logged. An unlicensed result,
 * or any application error other than a check already in progress, shows a dialog. Every path out
 * of that dialog (buy, quit or cancel) finishes the activity, and buy first opens the app's store
 * page. showDialog is protected, so subclasses can replace that response.
 */
package com.mivavan.common.licensing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.mivavan.common.R;
import com.mivavan.common.utils.Intents;

public class DefaultLicenseCheckerCallback implements LicenseCheckerCallback {
    Activity activity;

    public DefaultLicenseCheckerCallback(Activity act) {
        activity = act;
    }

    public void allow() {
        Log.e("licensing checker", "app is licensed");
    }

    public void dontAllow() {
        // No dialog is shown for an activity that is already closing.
        if (activity.isFinishing()) {
            return;
        }
        Log.e("licensing checker", "app is NOT licensed");
        showDialog();
    }

    public void applicationError(LicenseCheckerCallback.ApplicationErrorCode errorCode) {
        if (activity.isFinishing()) {
            return;
        }
        // CHECK_IN_PROGRESS means another check is still running, so no dialog is shown; every
        // error code is still logged.
        if (errorCode != LicenseCheckerCallback.ApplicationErrorCode.CHECK_IN_PROGRESS) {
            showDialog();
        }
        Log.e("licensing checker", "applicationError: " + errorCode);
    }

    protected void showDialog() {
        new AlertDialog.Builder(activity)
        .setTitle(R.string.unlicensed_dialog_title)
        .setMessage(R.string.unlicensed_dialog_body)
        .setPositiveButton(R.string.buy_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The store page is opened for this app's own package name before the
                        // activity finishes.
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
                }).create().show();
    }
}
