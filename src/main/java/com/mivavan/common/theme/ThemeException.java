package com.mivavan.common.theme;

/**
 * Thrown when a theme cannot be read: no theme context, item map or theme info, or a key that the
 * theme does not resolve.
 */
public class ThemeException extends Exception {

	public ThemeException() {
		super();
	}

	public ThemeException(String message) {
		super(message);
	}

	/**
	 * Wraps a lower-level failure so the cause stays in the stack trace.
	 */
	public ThemeException(Throwable cause) {
		super(cause);
	}
}
