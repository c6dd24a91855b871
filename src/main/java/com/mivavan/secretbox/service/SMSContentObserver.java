/*
 * Watches the SMS provider. When SMS handling is enabled and the latest message's number is in the
 * secret box, it deletes that number's messages from the system store and sets each one's address
 * to the contact's stored number. The deleted messages are inserted into the app's store only on
 * SDK levels below 19.
 */
package com.mivavan.secretbox.service;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;

import com.mivavan.secretbox.conf.Configuration;
import com.mivavan.secretbox.db.DbHelper;
import com.mivavan.secretbox.model.LogEntry;
import com.mivavan.secretbox.util.L;

import java.util.ArrayList;

public class SMSContentObserver extends ContentObserver {
    private Context mContext;
    private Configuration mConf;

    public SMSContentObserver(Context mContext, Handler handler) {
        super(handler);
        L.e("register new SMS Listener");
        this.mContext = mContext;
        this.mConf = Configuration.getInstance(mContext);
    }

    @Override
    public void onChange(boolean selfChange) {
        if (mConf.isHandleSMS()) {
            // Unlike the call-log observer, there is no null or empty check here; the number goes
            // straight to isInSecretBox.
            final String number = DbHelper.getLastSMSNumberForSecretBox(mContext);
            String no = DbHelper.getInstance(mContext).isInSecretBox(number);
            if (no != null) {
                // deleteMessages returns the removed messages, and these same objects are reused
                // as the app's copies.
                ArrayList<LogEntry> logs = DbHelper.deleteMessages(mContext, number);
                for (LogEntry log : logs) {
                    log.mAddress = no;
                }
                // Moved messages are stored only on SDK levels below 19
                if(Build.VERSION.SDK_INT<19){
                    DbHelper.insertLogs(mContext, logs);
                }
            }
        }
    }
}
