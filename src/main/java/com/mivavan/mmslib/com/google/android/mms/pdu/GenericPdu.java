package com.mivavan.mmslib.com.google.android.mms.pdu;

import android.content.ContentValues;
import android.provider.Telephony.Mms.Addr;

import java.util.ArrayList;

/**
 * One MMS as an MMS store holds it: its pdu row and its addr rows, in the framework's column names
 * (android.provider.Telephony.Mms, Mms.Addr), without the store's own ids.
 */
public class GenericPdu {

	/**
	 * Both are kept as given and not copied, so the holder's later changes show here.
	 */
	final ContentValues mValues;
	final ArrayList<ContentValues> mAddresses;

	GenericPdu(ContentValues values, ArrayList<ContentValues> addresses) {
		mValues = values;
		mAddresses = addresses;
	}

	/** The sender's address, or null when the message has none. */
	public String getFrom() {
		for (ContentValues address : mAddresses) {
			Integer type = address.getAsInteger(Addr.TYPE);
			// An addr row without a type is skipped, not an error.
			if (type != null && type == PduHeaders.FROM) {
				// The first FROM row wins.
				return address.getAsString(Addr.ADDRESS);
			}
		}
		return null;
	}
}
