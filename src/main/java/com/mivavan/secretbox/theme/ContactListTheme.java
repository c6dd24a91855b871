/*
 * Supplies the contact list screen's theme: list and item backgrounds, the new-item indicator, the
 * separator, and color, size, style and font for each item's name, message and date text. load()
 * first fills the shared fields through CommonTheme.load(), then reads the list keys in a fixed
 * order. Calls inside its try block can throw ThemeException; the first one that does ends the
 * sequence and load() returns 1 instead of 0.
 */
package com.mivavan.secretbox.theme;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.mivavan.common.theme.ThemeException;
import com.mivavan.common.theme.ThemeManager;

public class ContactListTheme extends CommonTheme {
	public Drawable contactlist_background;
	public Drawable contactlist_item_background;
	public Drawable contactlist_item_new_indicator;
	public Drawable contactlist_item_separator;
	public int contactlist_item_name_text_color;
	public float contactlist_item_name_text_size;
	public int contactlist_item_name_text_style;
	public Typeface contactlist_item_name_text_font;
	public int contactlist_item_message_text_color;
	public float contactlist_item_message_text_size;
	public int contactlist_item_message_text_style;
	public Typeface contactlist_item_message_text_font;
	public int contactlist_item_date_text_color;
	public float contactlist_item_date_text_size;
	public int contactlist_item_date_text_style;
	public Typeface contactlist_item_date_text_font;

	public ContactListTheme() {
	}

	public ContactListTheme(ThemeManager themeManager) throws ThemeException {
		super(themeManager);
	}

	@Override
	public int load() {
		try {
			super.load();
			contactlist_background = getDrawable("contactlist_background", null);
			contactlist_item_background = getDrawable("contactlist_item_background", null);
			contactlist_item_separator = getDrawable("contactlist_item_separator", null);
			contactlist_item_new_indicator = getDrawable("contactlist_item_new_indicator", null);
			// Name color falls back to the main text color, while message and date colors below
			// fall back to the sub text color.
			contactlist_item_name_text_color = getColor("contactlist_item_name_text_color", defaultMainColor);
			// Size, style and font lookups take no fallback value, unlike the color and drawable
			// lookups.
			contactlist_item_name_text_size = getDimen("contactlist_item_name_text_size");
			contactlist_item_name_text_style = getTypefaceStyle("contactlist_item_name_text_style");
			contactlist_item_name_text_font = getTypeface("contactlist_item_name_text_font");

			contactlist_item_message_text_color = getColor("contactlist_item_message_text_color", defaultSubColor);
			contactlist_item_message_text_size = getDimen("contactlist_item_message_text_size");
			contactlist_item_message_text_style = getTypefaceStyle("contactlist_item_message_text_style");
			contactlist_item_message_text_font = getTypeface("contactlist_item_message_text_font");

			contactlist_item_date_text_color = getColor("contactlist_item_date_text_color", defaultSubColor);
			contactlist_item_date_text_size = getDimen("contactlist_item_date_text_size");
			contactlist_item_date_text_style = getTypefaceStyle("contactlist_item_date_text_style");
			contactlist_item_date_text_font = getTypeface("contactlist_item_date_text_font");
		} catch (ThemeException e) {
			// Fields after the failing lookup keep their earlier values (0 or null on a first
			// load); SMSThemeManager ignores the returned 1 and still caches this theme.
			e.printStackTrace();
			return 1;
		}
		// Reached only when every lookup in the try block completed.
		return 0;
	}
}
