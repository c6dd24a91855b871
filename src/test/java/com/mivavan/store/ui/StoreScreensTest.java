package com.mivavan.store.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivavan.common.asyncTask.TaskCallBack;
import com.mivavan.secretbox.R;
import com.mivavan.store.StoreFetcher;
import com.mivavan.store.model.App;
import com.mivavan.store.server.StoreServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Each test runs against a local store server loaded from store/catalogue.json. The store code
 * finds it through the store.api.url system property.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreScreensTest {

	private StoreServer server;
	private Activity caller;

	@Before
	public void startStoreServer() throws Exception {
		server = StoreServer.start("store/catalogue.json");
		// Set before any fetch and cleared after the test, so the address cannot leak into other
		// test classes.
		System.setProperty("store.api.url", server.getApiUrl());
		// The store's background tasks run at once, their results on the next idle.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable r) {
				r.run();
			}
		});
		// A plain activity whose started-activity queue collects the intents the screens' show
		// methods send.
		caller = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopStoreServer() {
		System.clearProperty("store.api.url");
		server.stop();
	}

	/** The store's main apps, fetched into the cache as the store list does. */
	private HashMap<String, App> fetchMainApps() {
		// The callback only runs when the main looper idles, so the map stays empty until that
		// idle runs.
		final HashMap<String, App> apps = new HashMap<String, App>();
		StoreFetcher.fetchAll(caller, 0, new TaskCallBack.SimpleTaskCallback<ArrayList<App>>() {
			public void onSuccess(ArrayList<App> result) {
				for (App app : result) apps.put(app.pkg, app);
			}

			public void onFail(Throwable ex) {
				// Throwing here makes a failed fetch fail the test rather than return an empty
				// map.
				throw new AssertionError(ex);
			}
		});
		ShadowLooper.idleMainLooper();
		return apps;
	}

	private <T extends Activity> T open(Class<T> screen) {
		// Takes the intent the last show call started on caller, then idles so the screen's fetch
		// results reach its views. The intent is consumed, so each call needs its own show call
		// first.
		T activity = Robolectric.buildActivity(screen, shadowOf(caller).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Each name is followed by ';', e.g. two apps give "Notes Vault;Call Timer;". An empty adapter
	 * gives "".
	 */
	private static String names(AdapterView<?> list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			b.append(((App) list.getAdapter().getItem(i)).name).append(';');
		}
		return b.toString();
	}

	@Test
	public void appDetailShowsTheAppAndItsButtonOpensTheMarketOrLaunchesTheInstalledApp() {
		HashMap<String, App> apps = fetchMainApps();
		assertEquals(2, apps.size());

		StoreAppDetailActivity.showAppDetail(caller, apps.get("org.example.notesvault"));
		StoreAppDetailActivity notes = open(StoreAppDetailActivity.class);
		assertEquals("Notes Vault", text(notes, R.id.text_app_name));
		assertEquals("Version 2.1", text(notes, R.id.text_app_ver));
		assertEquals("1.99€", text(notes, R.id.text_price));
		assertEquals(4.0f, ((RatingBar) notes.findViewById(R.id.rating_store_app)).getRating(), 0.01f);
		assertNotNull(((ImageView) notes.findViewById(R.id.image_app_icon)).getDrawable());
		// The server records which packages' details were requested, and so far only Notes Vault's
		// were.
		assertEquals(Arrays.asList("org.example.notesvault"), server.getEnteredPackages());
		Button download = (Button) notes.findViewById(R.id.btn_download_app);
		assertEquals("Download", download.getText().toString());
		download.performClick();
		// This package is not installed, so the button opens its market page.
		// com.mivavan.secretbox is the app under test, so its button reads "Open" and launches it.
		assertEquals("market://details?id=org.example.notesvault",
				shadowOf(notes).getNextStartedActivity().getDataString());

		StoreAppDetailActivity.showAppDetail(caller, apps.get("com.mivavan.secretbox"));
		StoreAppDetailActivity own = open(StoreAppDetailActivity.class);
		assertEquals("Free", text(own, R.id.text_price));
		Button launch = (Button) own.findViewById(R.id.btn_download_app);
		assertEquals("Open", launch.getText().toString());
		launch.performClick();
		assertEquals("com.mivavan.secretbox.SecretBoxActivity",
				shadowOf(own).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void relatedAppsListAppsPluginsAndThemesFromTheServerAndATapOpensTheDetail() {
		App box = fetchMainApps().get("com.mivavan.secretbox");

		RelateAppActivity.showRelatedApp(caller, box);
		// Peeking leaves the intent queued for open() and keeps a copy to rebuild the screen
		// later.
		Intent showRelated = shadowOf(caller).peekNextStartedActivity();
		RelateAppActivity related = open(RelateAppActivity.class);
		AdapterView<?> list = (AdapterView<?>) related.findViewById(R.id.list_relate);
		assertEquals("Notes Vault;Call Timer;", names(list));
		related.findViewById(R.id.btn_plugin).performClick();
		assertEquals("Backup Plugin;", names(list));
		related.findViewById(R.id.btn_theme).performClick();
		assertEquals("Dark Theme;Ocean Theme;", names(list));
		// Back on the apps tab, position 0 is an app, not the plugin or a theme.
		related.findViewById(R.id.btn_app).performClick();

		list.performItemClick(null, 0, 0);
		assertTrue(related.isFinishing());
		Intent detail = shadowOf(related).getNextStartedActivity();
		assertEquals(StoreAppDetailActivity.class.getName(), detail.getComponent().getClassName());
		// APP_ID carries the catalogue id of the tapped app, not its list position.
		assertEquals(2, detail.getIntExtra("APP_ID", -1));

		// Without the server the refresh fails and the cached relations stay listed.
		System.setProperty("store.api.url", "http://127.0.0.1:1/store/storeapi.php");
		// Built from the saved intent, because caller's queue no longer holds it.
		RelateAppActivity again = Robolectric.buildActivity(RelateAppActivity.class, showRelated).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("Notes Vault;Call Timer;", names((AdapterView<?>) again.findViewById(R.id.list_relate)));
		assertEquals(View.GONE, again.findViewById(R.id.progress_loading).getVisibility());
	}

	@Test
	public void pluginsOfThisAppAreListedAndATapOpensTheMarket() {
		AppPluginActivity.showPlugins(caller);
		AppPluginActivity plugins = open(AppPluginActivity.class);
		AdapterView<?> grid = (AdapterView<?>) plugins.findViewById(R.id.grid_extension);
		assertEquals("Backup Plugin;", names(grid));
		assertEquals(View.GONE, plugins.findViewById(R.id.progress_loading).getVisibility());

		grid.performItemClick(null, 0, 0);
		assertEquals("market://details?id=org.example.secretbox.backup",
				shadowOf(plugins).getNextStartedActivity().getDataString());
	}

	@Test
	public void aServerErrorReplyLeavesThePluginGridEmpty() {
		// The server answers with an error for a package it does not know. The grid then gets no
		// adapter at all, rather than an empty one.
		AppPluginActivity.showPlugins(caller, "org.example.unknown");
		AppPluginActivity plugins = open(AppPluginActivity.class);
		assertNull(((AdapterView<?>) plugins.findViewById(R.id.grid_extension)).getAdapter());
		assertEquals(View.GONE, plugins.findViewById(R.id.progress_loading).getVisibility());
		assertEquals(View.VISIBLE, plugins.findViewById(R.id.list_empty).getVisibility());
	}
}
