/*
 * Posts a status-bar notification for a number's missed call or received SMS. addNotification
 * takes the icon from the configured choice and the title and text from the sender's contact
 * record. It falls back to configured values and then to a string resource, builds the tap action
 * from the click setting, and picks a notification id. Ids live in static state shared by every
 * call in the process, so one sender keeps a single notification that later events replace.
 */
package com.mivavan.secretbox.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mivavan.secretbox.NotificationIconChooser;
import com.mivavan.secretbox.R;
import com.mivavan.secretbox.WrappedSecretBoxActivity;
import com.mivavan.secretbox.conf.Configuration;
import com.mivavan.secretbox.db.DbHelper;
import com.mivavan.secretbox.model.Contact;
import com.mivavan.secretbox.model.LogEntry;

import java.util.HashMap;
import java.util.Map;

public class NotificationUtil {
    public static final String TAG = "BlackListReceiver";
    /**
     * Next id to hand out; it starts at 2 and only grows, so an id is never handed out twice
     * within the process.
     */
    private static int mBlackListIdCounter = 2;

    /**
     * Maps each non-empty number to the id it was first given.
     */
    private static Map<String, Integer> mNotifIdMap = new HashMap<String, Integer>();

    public static void addNotification(Context context, int type, String number, Class<?> dest) {
        Configuration conf = Configuration.getInstance(context);
        // Only missed calls and received SMS are notified, and only when notifications are enabled.
        if (conf.mNotification && (type == LogEntry.TYPE_MISSED_CALL
                || type == LogEntry.TYPE_INBOX)) {
            String contentTitle = null, contentMsg = null;
            int icon = 0;
            // If the icon lookup or the contact query throws, the icon is reset to
            // stat_notify_mms. Title and message keep whatever was read before the failure and
            // fall through to the defaults below.
            try {
                icon = NotificationIconChooser.mNotifIds[conf.getNotificationIcon()];
                Contact contact = DbHelper.getInstance(context).queryContact(number);
                contentTitle = contact.mNotifTitle;
                contentMsg = contact.mNotifMessage;
            } catch (Throwable e) {
                icon = R.drawable.stat_notify_mms;
                e.printStackTrace();
            }

            // Each text falls back in turn from the contact value to the configured value to the
            // new-message string.
            if (TextUtils.isEmpty(contentTitle)) {
                contentTitle = conf.getNotificationTitle();
            }

            if (TextUtils.isEmpty(contentTitle)) {
                contentTitle = context.getString(R.string.new_message);
            }

            if (TextUtils.isEmpty(contentMsg)) {
                contentMsg = conf.getNotificationMessage();
            }

            if (TextUtils.isEmpty(contentMsg)) {
                contentMsg = context.getString(R.string.new_message);
            }

            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(ns);
            long when = TimeUtils.getTime();

            Notification notification = new Notification(icon, contentTitle, when);
            // The notification is dismissed on tap, and the vibration and sound bits are set or
            // cleared explicitly to match the current settings.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            if (conf.isNotificationVibrate()) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            } else {
                notification.defaults &= ~Notification.DEFAULT_VIBRATE;
            }
            if (conf.isNotificationSound()) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            } else {
                notification.defaults &= ~Notification.DEFAULT_SOUND;
            }

            Intent notificationIntent = null;
            // Setting 0 opens the locked wrapper activity for the sender's number; setting 1 opens
            // the system messaging app by its MIME type; any other value leaves the intent null.
            switch (conf.getNotificationClick()) {
                case 0: {
                    notificationIntent = new Intent(context, WrappedSecretBoxActivity.class);
                    notificationIntent.putExtra("NUMBER", number);
                    notificationIntent.putExtra("lock", true);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                }
                case 1: {
                    notificationIntent = new Intent(Intent.ACTION_MAIN);
                    notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    notificationIntent.setType("vnd.android-dir/mms-sms");
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                }
            }
            // The number's hash is the request code, so each sender gets its own PendingIntent and
            // keeps its own extras; flags 0 keep the extras of the first one posted per sender.
            PendingIntent contentIntent = PendingIntent.getActivity(context, TextUtils.isEmpty(number) ? 0 : number.hashCode(),
                    notificationIntent, 0);

            notification.setLatestEventInfo(context, contentTitle, contentMsg, contentIntent);

            int id;
            // An empty number gets a fresh id every time, so such notifications pile up. Example:
            // the first event for "555" gets id 2, one with no number gets 3, and the next "555"
            // event reuses 2.
            if (TextUtils.isEmpty(number)) {
                id = mBlackListIdCounter;
                mBlackListIdCounter++;
            } else {
                Integer value = mNotifIdMap.get(number);
                if (value == null) {
                    id = mBlackListIdCounter;
                    mNotifIdMap.put(number, id);
                    mBlackListIdCounter++;
                } else {
                    id = value;
                }
            }

            mNotificationManager.notify(id, notification);
        }
    }
}
