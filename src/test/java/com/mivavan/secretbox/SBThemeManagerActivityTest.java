/*
 * Robolectric tests of the theme chooser. They cover picking a bundled theme from the selector
 * dialog, refusing a pro-only theme to a user with no licence status set, and listing store themes
 * fetched from a local stub server. Each test clears the two theme singletons and makes AsyncTask
 * background work run inline on the calling thread. openChooser builds the activity and drains the
 * main looper, so posted callbacks have finished before any assertion.
 */
package com.mivavan.secretbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavan.common.theme.db.ThemeDbHelper;
import com.mivavan.common.theme.model.ThemeInfo;
import com.mivavan.secretbox.theme.SMSThemeManager;
import com.mivavan.store.model.App;
import com.mivavan.store.server.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SBThemeManagerActivityTest {

	@Before
	public void setUp() {
		// Clearing the cached singletons makes the next getInstance build a new one, so theme
		// choices from an earlier test cannot leak into this one.
		ReflectionHelpers.setStaticField(SMSThemeManager.class, "mInstance", null);
		ReflectionHelpers.setStaticField(ThemeDbHelper.class, "mInstance", null);
		// With Runnable::run as the executor, doInBackground runs synchronously when a task is
		// executed; completion callbacks still go through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		// Restores the default AsyncTask executor so the inline override does not carry over into
		// other test classes.
		ShadowPausedAsyncTask.reset();
	}

	private SBThemeManagerActivity openChooser() {
		SBThemeManagerActivity chooser = Robolectric.buildActivity(SBThemeManagerActivity.class).setup().get();
		// Runs the callbacks posted during setup, such as AsyncTask completions, before the
		// chooser is handed back.
		shadowOf(Looper.getMainLooper()).idle();
		return chooser;
	}

	@Test
	public void pickingTheme2InTheSelectorMakesItTheChosenTheme() {
		SBThemeManagerActivity chooser = openChooser();
		GridView grid = (GridView) chooser.findViewById(R.id.grid_themes);
		// Clicking the first grid cell opens the selector dialog; the gallery is then taken from
		// the most recently shown dialog.
		grid.performItemClick(null, 0, grid.getItemIdAtPosition(0));
		Gallery gallery = (Gallery) ShadowDialog.getLatestDialog().findViewById(R.id.gallery_theme);
		// The gallery is searched by file name, so no fixed position for theme2.xml is assumed; if
		// the theme is absent, theme2 stays -1 and the assertions below fail.
		int theme2 = -1;
		for (int i = 0; i < gallery.getCount(); i++) {
			if ("theme2.xml".equals(((ThemeInfo) gallery.getItemAtPosition(i)).fileName))
				theme2 = i;
		}
		gallery.performItemClick(null, theme2, gallery.getItemIdAtPosition(theme2));

		// A pick is checked in two places: the in-use theme stored by ThemeDbHelper, and the
		// warning toast shown about the change.
		assertEquals("theme2.xml", ThemeDbHelper.getInstance(chooser).getInUseTheme().fileName);
		assertEquals(chooser.getString(R.string.change_theme_warning), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unlicensedUserPickingAProOnlyThemeGetsGoProAndKeepsTheTheme() {
		SBThemeManagerActivity chooser = openChooser();
		// A hand-built ThemeInfo flagged proOnly is passed straight to onThemeChange, bypassing
		// the grid and the dialog.
		ThemeInfo pro = new ThemeInfo();
		pro.packageName = chooser.getPackageName();
		pro.fileName = "theme2.xml";
		pro.themeName = "Pro";
		pro.version = 2;
		pro.proOnly = true;

		chooser.onThemeChange(pro);

		// The upgrade dialog shows, while both the chosen theme and the stored in-use theme remain
		// default.xml.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("default.xml", SMSThemeManager.getInstance(chooser).getChosenThemeInfo().fileName);
		assertEquals("default.xml", ThemeDbHelper.getInstance(chooser).getInUseTheme().fileName);
		assertFalse(chooser.isFinishing());
	}

	@Test
	public void getMoreListsTheStoreThemesWithTheirPreviewsAndATapOpensTheMarket() throws Exception {
		// The stub server serves the catalogue file, and the system property points the app's
		// store calls at it; the finally block clears the property and stops the server even when
		// an assertion fails.
		StoreServer server = StoreServer.start("store/catalogue.json");
		System.setProperty("store.api.url", server.getApiUrl());
		try {
			SBThemeManagerActivity chooser = openChooser();
			chooser.findViewById(R.id.btn_get_more).performClick();
			// back and forth before the first fetch answers: the store is fetched once
			chooser.findViewById(R.id.btn_installed).performClick();
			chooser.findViewById(R.id.btn_get_more).performClick();
			// Idling only after the three clicks lets every posted result land before the grid is
			// inspected.
			shadowOf(Looper.getMainLooper()).idle();

			GridView grid = (GridView) chooser.findViewById(R.id.grid_themes);
			// Both catalogue entries are listed in order, with names taken from the store records.
			assertEquals(2, grid.getCount());
			assertEquals("Dark Theme", ((App) grid.getItemAtPosition(0)).name);
			assertEquals("Ocean Theme", ((App) grid.getItemAtPosition(1)).name);
			ImageView preview = (ImageView) grid.getChildAt(1).findViewById(R.id.image_theme_preview);
			// The preview is a BitmapDrawable 60 pixels wide, which ties the image shown to the
			// one the catalogue served.
			assertEquals(60, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
			// Store entries reuse the in-use label slot to show the text NEW.
			assertEquals("NEW", ((TextView) grid.getChildAt(1).findViewById(R.id.text_theme_in_use)).getText().toString());

			// Tapping the second entry starts a market link built from that entry's package id and
			// closes the chooser.
			grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
			assertEquals("market://details?id=org.example.secretbox.theme.ocean",
					shadowOf(chooser).getNextStartedActivity().getDataString());
			assertTrue(chooser.isFinishing());
		} finally {
			System.clearProperty("store.api.url");
			server.stop();
		}
	}
}
