package com.mivavan.secretbox.util;

import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * A thin wrapper over the platform's Telephony helper for incoming SMS.
 */
public class SmsPopupUtils {

	/**
	 * The messages of an SMS_RECEIVED broadcast, or null when it carries none.
	 */
	public static SmsMessage[] getMessagesFromIntent(Intent intent) {
		return Telephony.Sms.Intents.getMessagesFromIntent(intent);
	}
}
