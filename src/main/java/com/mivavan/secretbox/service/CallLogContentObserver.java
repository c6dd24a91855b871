/*
 * Watches the system call log. When call-log handling is enabled and the newest call belongs to a
 * secret-box contact, it moves that number's entries out of the system log into the app's store.
 * It then marks the contact unread, drops it from frequent contacts and broadcasts each moved
 * entry inside the package. For a missed call it also replaces the system missed-call notification
 * with the app's own.
 */
package com.mivavan.secretbox.service;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ITelephony;
import com.mivavan.secretbox.ComposeActivity;
import com.mivavan.secretbox.conf.Configuration;
import com.mivavan.secretbox.db.DbHelper;
import com.mivavan.secretbox.model.LogEntry;
import com.mivavan.secretbox.util.NotificationUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class CallLogContentObserver extends ContentObserver {
    private Context mContext;
	private Configuration mConf;

	public CallLogContentObserver(Context context, Handler handler) {
		super(handler);
		mContext = context;
        this.mConf = Configuration.getInstance(context);
	}

	@Override
	public void onChange(boolean selfChange) {
		if (mConf.isHandleCallLogs()) {
			// Only the last call is examined; a null Couple or an empty number ends the handling.
			final DbHelper.Couple c = DbHelper.getLastCallLogNumberForSecretBox(mContext);
			if (c!=null && !TextUtils.isEmpty(c.number)) {
				// isInSecretBox returns the stored form of the number, or null when it is not
				// private; the stored form replaces each entry's address.
				String no = DbHelper.getInstance(mContext).isInSecretBox(c.number);
				if (no != null) {
					// deleteCallLogs returns the removed entries, and these same objects become
					// the app's copies.
					ArrayList<LogEntry> logs = DbHelper.deleteCallLogs(mContext, c.number);
					for (LogEntry log : logs) {
						log.mAddress = no;
					}
					DbHelper.insertLogs(mContext, logs);
                    // Unread state and frequent-contact removal use the number as the call log
                    // reported it, not the stored form.
                    DbHelper.getInstance(mContext).updateContactUnreadState(c.number, DbHelper.TRUE);
                    DbHelper.removeFrequentContact(mContext, c.number);
					for (LogEntry log : logs) {
						// The package restriction keeps NEW_LOG inside this app; one broadcast is
						// sent per entry, carrying the parcelled LogEntry under _LOG.
						Intent data = new Intent("com.mivavan.secretbox.NEW_LOG");
						data.setPackage(mContext.getPackageName());
						data.putExtra("_LOG", log);
						mContext.sendBroadcast(data);
					}
					TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
					// Only missed calls get the notification swap; answered and outgoing calls
					// post no notification here.
					if (c.type == CallLog.Calls.MISSED_TYPE) {
						try {
							// Hidden API: clear the system missed-call notification via reflection
							Class<?> classTelephony = Class.forName(tm.getClass().getName());
							Method methodGetITelephony = classTelephony.getDeclaredMethod("getITelephony");
							methodGetITelephony.setAccessible(true);
							ITelephony telephonyService = (ITelephony) methodGetITelephony.invoke(tm);
							ITelephony.class.getMethod("cancelMissedCallsNotification").invoke(telephonyService);
                            // Posted only after the cancel call succeeds, since any exception
                            // above skips this line.
                            NotificationUtil.addNotification(mContext, LogEntry.TYPE_MISSED_CALL, c.number, ComposeActivity.class);
						} catch (Throwable e) {
							// Any failure, such as the hidden method being absent, is printed and
							// ignored so the observer keeps running.
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
