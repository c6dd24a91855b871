package com.mivavan.common.theme;

import com.mivavan.common.theme.model.ThemeInfo;

/**
 * Told which theme the user picked in the theme selector.
 */
public interface OnThemeChangeListener {
	/**
	 * theme carries its packageName and fileName, enough to load it again.
	 */
	void onThemeChange(ThemeInfo theme);
}
