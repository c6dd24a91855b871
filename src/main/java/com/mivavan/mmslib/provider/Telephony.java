package com.mivavan.mmslib.provider;

/**
 * Helpers over the phone's message columns.
 */
public final class Telephony {

	public static final class Sms {

		/** Whether a message of this box or type went or is going out: sent, outbox, failed or queued. */
		public static boolean isOutgoingFolder(int messageType) {
			// These are SMS types 2, 4, 5 and 6. Inbox (1), draft (3) and all (0) count as
			// incoming.
			return messageType == android.provider.Telephony.Sms.MESSAGE_TYPE_SENT
					|| messageType == android.provider.Telephony.Sms.MESSAGE_TYPE_OUTBOX
					|| messageType == android.provider.Telephony.Sms.MESSAGE_TYPE_FAILED
					|| messageType == android.provider.Telephony.Sms.MESSAGE_TYPE_QUEUED;
		}
	}
}
