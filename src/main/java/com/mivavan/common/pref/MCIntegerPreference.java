package com.mivavan.common.pref;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * An int value in the app's default SharedPreferences, under one key.
 */
public class MCIntegerPreference {

	private final Context mContext;
	private final String mKey;

	public MCIntegerPreference(Context context, String key) {
		mContext = context;
		mKey = key;
	}

	/** The key is the text of the string resource keyId. */
	public MCIntegerPreference(Context context, int keyId) {
		// The resource is resolved once, so a later locale change does not move the key.
		this(context, context.getString(keyId));
	}

	public int getValue(int def) {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(mKey, def);
	}

	public void setValue(int value) {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt(mKey, value).commit();
	}

	public void clearValue() {
		// After removal, getValue returns whatever default the caller passes.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(mKey).commit();
	}
}
