/*
 * Keeps the last known license status in an integer preference keyed by a resource id, and
 * exchanges broadcasts for license checks. sendLicenseCheckingRequest broadcasts a check action.
 * register installs a ResultReceiver that maps the accept and reject broadcasts onto a callback,
 * and returns it so the caller can unregister it from the same context.
 */
package com.mivavan.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mivavan.common.R;
import com.mivavan.common.pref.MCIntegerPreference;

public class LicenseUtil {
    /**
     * Status codes stored in the preference; NAN is the value read when nothing has been stored
     * yet.
     */
    public static int LICENSE_STATUS_NAN = 0;
    public static int LICENSE_STATUS_VALID = 1;
    public static int LICENSE_STATUS_NO = 2;

    /**
     * A fresh preference object is made per call, so reads and writes with the same keyID share
     * one stored value.
     */
    public static int getLastLicenseStatus(Context context, int keyID) {
        MCIntegerPreference status = new MCIntegerPreference(context, keyID);
        return status.getValue(LICENSE_STATUS_NAN);
    }
    
    public static void setLicenseStatus(Context context, int keyID, int value) {
        MCIntegerPreference status = new MCIntegerPreference(context, keyID);
        status.setValue(value);
    }

    /**
     * Only an explicit NO counts as invalid; a never-checked status (NAN) does not.
     */
    public static boolean isInvalidLicenseStatus(Context context, int keyID) {
        return getLastLicenseStatus(context, keyID) == LICENSE_STATUS_NO;
    }

    public static void sendLicenseCheckingRequest(Context context) {
        Intent intent = new Intent(context.getString(R.string.action_check_license));
        context.sendBroadcast(intent);
    }

    public static  BroadcastReceiver register(Context context, LicenseStatusCallBack callBack) {
        ResultReceiver result = new ResultReceiver(callBack);
        IntentFilter filter = new IntentFilter();
        filter.addAction(context.getString(R.string.action_reject_license));
        filter.addAction(context.getString(R.string.action_accept_license));
        // Listens for both result actions, whose names come from string resources.
        context.registerReceiver(result, filter);
        return result;
    }

    public static interface LicenseStatusCallBack {
        public void onLicenseAccepted();
        public void onLicenseRejected();
    }

    /**
     * Compares the incoming action with the same resource strings used in register. Any other
     * action is ignored, and the callback must be non-null.
     */
    public static class ResultReceiver extends BroadcastReceiver {
        private LicenseStatusCallBack mCallBack;
        public ResultReceiver(LicenseStatusCallBack callBack) {
            mCallBack = callBack;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without an action are ignored.
            if (action != null ) {
                if (action.equals(context.getString(R.string.action_reject_license))) {
                    mCallBack.onLicenseRejected();
                } else if (action.equals(context.getString(R.string.action_accept_license))) {
                    mCallBack.onLicenseAccepted();
                }
            }
        }


    }

}
