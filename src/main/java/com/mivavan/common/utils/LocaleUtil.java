package com.mivavan.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Makes the context's resources resolve in the chosen language, the device's default locale.
 */
public class LocaleUtil {

	public static void setLocale(Context context) {
		Resources res = context.getResources();
		// Works on a copy, so the live configuration changes only through updateConfiguration.
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(Locale.getDefault());
		// Resources read before this call keep the old language.
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
}
