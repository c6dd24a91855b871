/*
 * Checks that the theme database singleton can be released and obtained again: a theme row
 * inserted before release must still be counted by the helper that getInstance returns afterwards.
 */
package com.mivavan.common.theme.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.mivavan.common.theme.model.ThemeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ThemeDbHelperTest {

	@Test
	public void aReleasedHelperIsOpenedAgainByGetInstance() {
		// Clearing the static instance through reflection makes getInstance build a new helper,
		// rather than reuse one left by another test in the same process.
		ReflectionHelpers.setStaticField(ThemeDbHelper.class, "mInstance", null);
		Context context = RuntimeEnvironment.getApplication();
		ThemeInfo info = new ThemeInfo();
		info.packageName = context.getPackageName();
		info.fileName = "default.xml";
		ThemeDbHelper.getInstance(context).insertOrUpdateTheme(info);
		ThemeDbHelper.getInstance(context).release();

		assertEquals(1, ThemeDbHelper.getInstance(context).getThemeAmount());
	}
}
