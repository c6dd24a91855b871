package com.mivavan.mmslib.com.google.android.mms.pdu;

import android.content.Context;

/**
 * The persister used on the phone's own (regular) MMS store, content://mms: it loads an MMS there
 * the way PduPersister loads one from any store.
 */
public class PduRegPersister extends PduPersister {

	/**
	 * Each call builds a new instance; nothing is cached.
	 */
	PduRegPersister(Context context) {
		super(context);
	}

	public static PduRegPersister getPduPersister(Context context) {
		return new PduRegPersister(context);
	}
}
