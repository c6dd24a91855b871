/*
 * Provides one shared ThemeManager for the process, built from two string resources, that creates,
 * loads and caches ContactListTheme and ConvTheme instances keyed by class. loadChosenTheme serves
 * a cached theme unless needReload is set, in which case it drops and rebuilds it. It builds
 * nothing for any other class.
 */
package com.mivavan.secretbox.theme;

import android.content.Context;

import com.mivavan.common.theme.ThemeManager;
import com.mivavan.common.theme.model.CustomizedTheme;
import com.mivavan.secretbox.R;

public class SMSThemeManager extends ThemeManager {

	private static SMSThemeManager mInstance = null;

	/**
	 * Creation is guarded by the class lock so concurrent first calls make one instance; only the
	 * first caller's context is used, later contexts are ignored.
	 */
	public static SMSThemeManager getInstance(Context context) {
		synchronized (SMSThemeManager.class) {
			if (mInstance == null) {
				String themeAction = context.getString(R.string.theme_action);
				String themeCategory = context.getString(R.string.theme_category);
				mInstance = new SMSThemeManager(context, themeAction, themeCategory);
			}
		}
		return mInstance;
	}

	private SMSThemeManager(Context context, String themeAction, String themeCategory) {
		super(context, themeAction, themeCategory, true, "default.xml");
	}

	@Override
	public CustomizedTheme loadChosenTheme(Class<? extends CustomizedTheme> type) {

		CustomizedTheme customizedTheme = mThemeList.get(type);

		// needReload is not cleared here, so while it stays set every call rebuilds the theme.
		if (needReload && customizedTheme != null) {
			customizedTheme = null;
			mThemeList.remove(type);
		}
		if (customizedTheme == null) {
			// A type other than these two classes that is not already cached yields null.
			if (ContactListTheme.class.equals(type)) {
				try {
					customizedTheme = new ContactListTheme(this);
					// load()'s return code is not checked, so a theme whose load returned 1 is
					// still cached.
					customizedTheme.load();
					mThemeList.put(type, customizedTheme);
				} catch (Exception e) {
					customizedTheme = null;
					e.printStackTrace();
				}
			} else if (ConvTheme.class.equals(type)) {
				try {
					customizedTheme = new ConvTheme(this);
					customizedTheme.load();
					mThemeList.put(type, customizedTheme);
				} catch (Exception e) {
					customizedTheme = null;
					e.printStackTrace();
				}
			}
		}
		return customizedTheme;
	}
}
