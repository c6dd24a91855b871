/*
 * Handles incoming SMS broadcasts when SMS handling is enabled. It joins the message parts and
 * skips class 0 and Sprint visual-voicemail messages. For a sender in the secret box it stores the
 * text privately, marks the contact unread, aborts the broadcast, announces a NEW_LOG entry inside
 * the package and posts a notification. Messages from other senders pass through untouched.
 */
package com.mivavan.secretbox.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsMessage;

import com.mivavan.secretbox.ComposeActivity;
import com.mivavan.secretbox.conf.Configuration;
import com.mivavan.secretbox.db.DbHelper;
import com.mivavan.secretbox.model.LogEntry;
import com.mivavan.secretbox.util.L;
import com.mivavan.secretbox.util.NotificationUtil;
import com.mivavan.secretbox.util.SmsPopupUtils;
import com.mivavan.secretbox.util.TimeUtils;

public class SmsPageReceiver extends BroadcastReceiver {
    public static final String MESSAGE_SENT_ACTION = "com.android.mms.transaction.MESSAGE_SENT";

    private static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    // Visual voicemail SMS intents
    private static final String SPRINT_BRAND = "sprint";
    /**
     * Compared against the trimmed message body.
     */
    private static final String SPRINT_VOICEMAIL_PREFIX = "//ANDROID:";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored.
        if (ACTION_SMS_RECEIVED.equals(action)) {
            Configuration conf = Configuration.getInstance(context);
            if (conf.isHandleSMS()) {
                handleSMSReceived(context, intent);
            }
        }
    }


    private void handleSMSReceived(Context context, Intent intent) {
        try {
            // A null or empty array skips all handling.
            SmsMessage[] messages = SmsPopupUtils.getMessagesFromIntent(intent);
            if (messages != null &&  messages.length > 0) {
                // The first part supplies the sender, the message class and the replace flag for
                // the whole set.
                SmsMessage sms = messages[0];
                sms.getDisplayOriginatingAddress();
                String number = sms.getOriginatingAddress();
                SmsMessage.MessageClass messageClass = sms.getMessageClass();

                // Class Zero messages are left to the system
                if (messageClass == SmsMessage.MessageClass.CLASS_0) {

                }
                // Normal message
                else {
                    // Stays empty if reading the bodies throws, so an empty message is still
                    // processed below.
                    String msg = "";
                    try {
                        // Join multipart message bodies
                        if ((messages.length == 1) || sms.isReplace()) {
                            // A single part or a replace message uses only the first body;
                            // otherwise the parts are appended in array order, so parts "Hel" and
                            // "lo" give "Hello".
                            msg = sms.getDisplayMessageBody();
                        } else {
                            StringBuilder bodyText = new StringBuilder();
                            for (int i = 0; i < messages.length; i++) {
                                bodyText.append(messages[i].getDisplayMessageBody());
                            }
                            msg = bodyText.toString();
                        }
                    } catch (Exception e) {
                        L.e("SmsMmsMessage<init> exception: " + e.toString());
                        e.printStackTrace();
                    }

                    // msg can be null only when a single-part or replace message's body is null;
                    // the multipart path appends any null body as the text "null".
                    if (msg != null) {
                        // Originating address may be missing
                        if (number == null) {
                            // An empty number is still looked up in the secret box.
                            number = "";
                        }

                        // Sprint Visual Voicemail is left alone
                        if (isSprintVisualVoicemail(msg)) {

                        }
                        // Normal message - move it to the secret box if the sender is private
                        else {
                            // The stored form returned here is used for storage, the unread state
                            // and the notification.
                            String no = DbHelper.getInstance(context).isInSecretBox(number);
                            if (no != null) {
                                number = no;
                                // TimeUtils.getTime stamps the stored copy while the broadcast
                                // entry uses System.currentTimeMillis, so the two times can
                                // differ.
                                DbHelper.addPrivate(context, msg, number, LogEntry.TYPE_INBOX, TimeUtils.getTime());
                                DbHelper.getInstance(context).updateContactUnreadState(number, DbHelper.TRUE);
                                // Aborting stops lower-priority receivers, including the default
                                // SMS app, from seeing the message. This only works for an ordered
                                // broadcast, and happens only once the message is stored.
                                abortBroadcast();
                                // Built only for the broadcast; mId and mSender stay null and are
                                // parcelled as empty strings.
                                LogEntry entry = new LogEntry();
                                entry.mAddress = number;
                                entry.mBody = msg;
                                entry.mType = LogEntry.TYPE_INBOX;
                                entry.mCreated = System.currentTimeMillis();

                                // Announce the new log and add notification
                                Intent data = new Intent("com.mivavan.secretbox.NEW_LOG");
                                data.setPackage(context.getPackageName());
                                data.putExtra("_LOG", entry);
                                context.sendBroadcast(data);
                                NotificationUtil.addNotification(context, LogEntry.TYPE_INBOX, number, ComposeActivity.class);
                            }
                        }
                    }
                }
            }

        } catch (Throwable t) {
            // Any error in parsing or storage is printed and swallowed; if it occurs before
            // abortBroadcast, the message still reaches other receivers.
            t.printStackTrace();
        }
    }


    /**
     * Whether this message is a Sprint Visual Voicemail message
     */
    private boolean isSprintVisualVoicemail(String messageBody) {
        // Matches only when the device brand is exactly "sprint" in lowercase; trim lets leading
        // whitespace precede the prefix.
        boolean retVal = false;
        if (SPRINT_BRAND.equals(Build.BRAND) && (messageBody != null)  &&
                messageBody.trim().startsWith(SPRINT_VOICEMAIL_PREFIX)) {
            retVal = true;
        }
        return retVal;
    }
}
