package com.mivavan.ad;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The ad helper's timing values, kept in the app's default SharedPreferences.
 */
public class PrefUtils {

	static long getLongPreference(Context context, String key, long defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defValue);
	}

	public static void setLongPreference(Context context, String key, long value) {
		// commit writes to disk before returning, so the value survives even if the process dies
		// right after.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).commit();
	}
}
