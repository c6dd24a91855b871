/*
 * Holds the theme values shared by the app's screens: action bar background and text colors, the
 * edit-text background, toolbar button icons, a default contact head image and call-type
 * indicators. Subclasses call super.load() first and then read their own keys, reusing the two
 * default colors captured in the theme-manager constructor. Drawable lookups pass null as their
 * fallback, while the action bar text colors fall back to the app's main and sub text color
 * resources.
 */
package com.mivavan.secretbox.theme;

import android.graphics.drawable.Drawable;

import com.mivavan.common.theme.ThemeException;
import com.mivavan.common.theme.ThemeManager;
import com.mivavan.common.theme.model.CustomizedTheme;
import com.mivavan.secretbox.R;

public abstract class CommonTheme extends CustomizedTheme {
	public Drawable background_action_bar;
	public Drawable edittext_background;
	public int action_bar_text_color;
	public int action_bar_sub_text_color;

	public Drawable ic_button_add;
	public Drawable ic_button_call;
	public Drawable ic_button_sort;
	public Drawable ic_button_more;
	public Drawable ic_button_theme;
	public Drawable ic_button_view;
	public Drawable ic_button_delete;

	public Drawable default_head;

	public Drawable indicator_incoming_call;
	public Drawable indicator_missed_call;
	public Drawable indicator_outgoing_call;

	/**
	 * Set only by the ThemeManager constructor; an instance built with the no-argument constructor
	 * keeps both at 0, which subclasses then use as color fallbacks.
	 */
	int defaultMainColor;
	int defaultSubColor;

	public CommonTheme() {
	}

	public CommonTheme(ThemeManager themeManager) throws ThemeException {
		super(themeManager);

		// mContext is read only after super(themeManager) has run.
		defaultMainColor = mContext.getResources().getColor(R.color.main_text_color);
		defaultSubColor = mContext.getResources().getColor(R.color.sub_text_color);
	}

	@Override
	public int load() {
		// Every drawable here passes null as the fallback, so screens using these fields must
		// handle null.
		background_action_bar = getDrawable("background_action_bar", null);

		action_bar_text_color = getColor("action_bar_text_color", defaultMainColor);
		action_bar_sub_text_color = getColor("action_bar_sub_text_color", defaultSubColor);

		edittext_background = getDrawable("edittext_background", null);

		ic_button_add = getDrawable("ic_button_add", null);
		ic_button_call = getDrawable("ic_button_call", null);
		ic_button_sort = getDrawable("ic_button_sort", null);
		ic_button_theme = getDrawable("ic_button_theme", null);
		ic_button_more = getDrawable("ic_button_more", null);
		ic_button_call = getDrawable("ic_button_call", null);
        ic_button_view = getDrawable("ic_button_view", null);
        ic_button_delete = getDrawable("ic_button_delete", null);

		default_head = getDrawable("default_head", null);

		indicator_incoming_call = getDrawable("indicator_incoming_call", null);
		indicator_missed_call = getDrawable("indicator_missed_call", null);
		indicator_outgoing_call = getDrawable("indicator_outgoing_call", null);

		// Always returns 0; unlike the subclasses, nothing here catches a ThemeException.
		return 0;
	}
}
