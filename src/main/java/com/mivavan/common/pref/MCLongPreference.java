package com.mivavan.common.pref;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * A long value in the app's default SharedPreferences, under the key named by a string resource.
 */
public class MCLongPreference {

	private final Context mContext;
	private final String mKey;

	public MCLongPreference(Context context, int keyId) {
		mContext = context;
		// Resolved once here; the key stays fixed for this object's life even if resources change.
		mKey = context.getString(keyId);
	}

	public long getValue(long def) {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getLong(mKey, def);
	}

	public void setValue(long value) {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putLong(mKey, value).commit();
	}
}
