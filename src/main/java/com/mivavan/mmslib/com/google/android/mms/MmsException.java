package com.mivavan.mmslib.com.google.android.mms;

/**
 * Thrown when an MMS cannot be loaded from or written into an MMS store.
 */
public class MmsException extends Exception {

	public MmsException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause.
	 */
	public MmsException(Throwable cause) {
		super(cause);
	}
}
