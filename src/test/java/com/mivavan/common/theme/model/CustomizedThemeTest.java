/*
 * Checks that getDrawable on a theme returns the caller's default when the stored value of the
 * item is not accepted as a colour.
 */
package com.mivavan.common.theme.model;

import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomizedThemeTest {

	@Test
	public void aDrawableColourThatDoesNotParseGivesTheDefault() {
		// load is overridden to report SUCCESS without reading anything, so the test fills
		// itemInfo and tinfo itself.
		CustomizedTheme theme = new CustomizedTheme() {
			@Override
			public int load() {
				return SUCCESS;
			}
		};
		ItemInfo item = new ItemInfo();
		item.name = "background";
		item.value = "#FFF";
		theme.itemInfo = new HashMap<String, ItemInfo>();
		theme.itemInfo.put("background", item);
		theme.tinfo = new ThemeInfo();

		Drawable def = new ColorDrawable(Color.RED);
		// assertSame requires the very default object to come back, not a drawable built from the
		// value.
		assertSame(def, theme.getDrawable("background", def));
	}
}
