/*
 * Intercepts an outgoing call when dialling is enabled and the number equals the configured dial
 * code, or that code prefixed with ##. setResultData(null) cancels the call, and the secret-box
 * activity is started in a new task with the dialled number attached.
 */
package com.mivavan.secretbox.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivavan.secretbox.WrappedSecretBoxActivity;
import com.mivavan.secretbox.conf.Configuration;

public class DialReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Configuration conf = Configuration.getInstance(context);
        final String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        // With a code of 1234, dialling 1234 or ##1234 matches, while 1234# does not.
        if (conf.mEnableDialNumber && number != null && (number.equals(conf.getDialNumber()) || number.equals("##" + conf.getDialNumber()))) {
            setResultData(null);
            Intent confirmIntent = new Intent(context, WrappedSecretBoxActivity.class);
            confirmIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            confirmIntent.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
            context.startActivity(confirmIntent);
        }
    }
}
