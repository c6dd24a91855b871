package com.mivavan.common.utils;

/**
 * A name and the value that goes with it.
 */
public class NameValuePair<N, V> {

	private final N mName;
	private final V mValue;

	/**
	 * Either may be null; the pair cannot change after construction.
	 */
	public NameValuePair(N name, V value) {
		mName = name;
		mValue = value;
	}

	public N getName() {
		return mName;
	}

	public V getValue() {
		return mValue;
	}
}
