package com.mivavan.secretbox.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;

import com.mivavan.common.theme.db.ThemeDbHelper;
import com.mivavan.common.theme.model.ThemeInfo;
import com.mivavan.secretbox.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SMSThemeManagerTest {

	/**
	 * Both managers keep their singletons in static fields. Clearing them makes each test build
	 * fresh instances instead of reusing state from an earlier test.
	 */
	@Before
	public void freshSingletons() {
		ReflectionHelpers.setStaticField(SMSThemeManager.class, "mInstance", null);
		ReflectionHelpers.setStaticField(ThemeDbHelper.class, "mInstance", null);
	}

	@Test
	public void screensReadTheDefaultThemeThenTheChosenOne() {
		Application app = RuntimeEnvironment.getApplication();
		SMSThemeManager tm = SMSThemeManager.getInstance(app);

		ContactListTheme list = (ContactListTheme) tm.getChosenTheme(ContactListTheme.class);
		assertEquals(0, list.load());
		assertEquals(0xFF000000, list.contactlist_item_name_text_color);
		assertEquals(R.drawable.activity_background, shadowOf(list.contactlist_background).getCreatedFromResId());
		assertEquals(R.drawable.background_action_bar, shadowOf(list.background_action_bar).getCreatedFromResId());
		assertNull(list.ic_button_add);

		// theme2 stays null when the list has no entry named theme2.xml.
		ThemeInfo theme2 = null;
		for (ThemeInfo info : tm.getThemeList()) {
			if ("theme2.xml".equals(info.fileName))
				theme2 = info;
		}
		tm.setChosenTheme(theme2);

		// Both screens follow the one choice: the contact list and the conversation both read
		// theme2's colours and background.
		list = (ContactListTheme) tm.getChosenTheme(ContactListTheme.class);
		assertEquals(0, list.load());
		assertEquals(0xFF0D47A1, list.contactlist_item_name_text_color);
		assertEquals(R.drawable.light_blue_background, shadowOf(list.contactlist_background).getCreatedFromResId());
		assertEquals(R.drawable.gradient_bg, shadowOf(list.background_action_bar).getCreatedFromResId());
		ConvTheme conv = (ConvTheme) tm.getChosenTheme(ConvTheme.class);
		assertEquals(0, conv.load());
		assertEquals(17f, conv.conv_item_in_sms_text_size, 0f);
		assertEquals(0xFF0D47A1, conv.conv_item_out_sms_text_color);
		assertEquals(0xFFBBDEFB, ((ColorDrawable) conv.getConv_item_out_sms_background()).getColor());
		assertEquals(R.drawable.light_blue_background, shadowOf(conv.activity_background).getCreatedFromResId());

		// After a restart the choice comes back from themes.db.
		ReflectionHelpers.setStaticField(SMSThemeManager.class, "mInstance", null);
		// Only the manager is reset, not ThemeDbHelper, so the new instance has to read back the
		// choice that setChosenTheme wrote.
		conv = (ConvTheme) SMSThemeManager.getInstance(app).getChosenTheme(ConvTheme.class);
		assertEquals(0xFF0D47A1, conv.conv_item_out_sms_text_color);
	}
}
