/*
 * Starts PrivateBoxService whenever a broadcast reaches this receiver, without checking the
 * intent's action.
 */
package com.mivavan.secretbox.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PrivateBoxService.startTelephonyService(context);
    }
}
