/*
 * Reads and writes one boolean key; each call fetches the default preferences afresh, so instances
 * cache nothing.
 */
package com.mivavan.common.pref;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * A boolean value in the app's default SharedPreferences, under one key.
 */
public class MCBooleanPreference {

	private final Context mContext;
	private final String mKey;

	public MCBooleanPreference(Context context, String key) {
		mContext = context;
		mKey = key;
	}

	public boolean getValue(boolean def) {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(mKey, def);
	}

	public void setValue(boolean value) {
		// commit writes synchronously on the calling thread, and its success flag is ignored.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(mKey, value).commit();
	}
}
