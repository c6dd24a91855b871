package com.mivavan.store.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.GridView;

import com.mivavan.common.theme.ThemeManager;
import com.mivavan.common.theme.db.ThemeDbHelper;
import com.mivavan.common.theme.model.ThemeInfo;
import com.mivavan.secretbox.R;
import com.mivavan.secretbox.theme.SMSThemeManager;
import com.mivavan.store.model.ThemePackage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerActivityTest {

	/** Takes every pick; the app's SBThemeManagerActivity adds the licence rules on top. */
	public static class Chooser extends ThemeManagerActivity {
		@Override
		public void onThemeChange(ThemeInfo theme) {
			getThemeManager().setChosenTheme(theme);
		}

		@Override
		protected ThemeManager getThemeManager() {
			return SMSThemeManager.getInstance(this);
		}
	}

	@Before
	public void setUp() {
		ReflectionHelpers.setStaticField(SMSThemeManager.class, "mInstance", null);
		ReflectionHelpers.setStaticField(ThemeDbHelper.class, "mInstance", null);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
	}

	@Test
	public void listsTheAppsThemesAndPickingTheme2StoresItAsChosen() {
		Chooser chooser = Robolectric.buildActivity(Chooser.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		GridView grid = (GridView) chooser.findViewById(R.id.grid_themes);
		assertEquals(1, grid.getCount());
		ThemePackage pkg = (ThemePackage) grid.getItemAtPosition(0);
		assertEquals("com.mivavan.secretbox", pkg.pkg);
		assertEquals(2, pkg.themes.size());
		assertTrue(pkg.inUse);

		grid.performItemClick(null, 0, grid.getItemIdAtPosition(0));
		Dialog selector = ShadowDialog.getLatestDialog();
		Gallery gallery = (Gallery) selector.findViewById(R.id.gallery_theme);
		int theme2 = -1;
		for (int i = 0; i < gallery.getCount(); i++) {
			if ("theme2.xml".equals(((ThemeInfo) gallery.getItemAtPosition(i)).fileName))
				theme2 = i;
		}
		gallery.performItemClick(null, theme2, gallery.getItemIdAtPosition(theme2));

		assertFalse(selector.isShowing());
		ThemeInfo inUse = ThemeDbHelper.getInstance(RuntimeEnvironment.getApplication()).getInUseTheme();
		assertEquals("theme2.xml", inUse.fileName);
		assertEquals("com.mivavan.secretbox", inUse.packageName);
	}
}
