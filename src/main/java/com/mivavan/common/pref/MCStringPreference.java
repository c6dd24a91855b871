/*
 * Reads and writes one String key; each call fetches the default preferences afresh, so instances
 * cache nothing.
 */
package com.mivavan.common.pref;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * A String value in the app's default SharedPreferences, under one key.
 */
public class MCStringPreference {

	private final Context mContext;
	private final String mKey;

	public MCStringPreference(Context context, String key) {
		mContext = context;
		mKey = key;
	}

	public String getValue(String def) {
		// def comes back only when the key is absent; a stored value of another type makes
		// getString throw ClassCastException.
		return PreferenceManager.getDefaultSharedPreferences(mContext).getString(mKey, def);
	}

	public void setValue(String value) {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(mKey, value).commit();
	}
}
