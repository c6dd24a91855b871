/*
 * Opens HtmlViewerActivity through its static starters and checks what it shows or launches. A
 * plain raw page must reach the WebView as data. A change log starts only when its version is
 * newer than the one stored under a preferences key. The calls share one caller and its shadow, so
 * each check reads the next started intent in order.
 */
package com.mivavan.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.mivavan.secretbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HtmlViewerActivityTest {

	@Test
	public void showsARawPageAndTheChangeLogOncePerVersion() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowActivity shadow = shadowOf(caller);

		HtmlViewerActivity.showActivity(caller, R.raw.howto_html_0);
		HtmlViewerActivity viewer = Robolectric.buildActivity(HtmlViewerActivity.class,
				shadow.getNextStartedActivity()).setup().get();
		WebView web = (WebView) viewer.findViewById(R.id.webView1);
		// The raw page reaches the WebView through loadDataWithBaseURL, so the test reads the
		// loaded data rather than a URL.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>Hide a contact</h3>"));

		HtmlViewerActivity.showAsChangeLogActivity(caller, R.raw.howto_html_1, 3);
		Intent log = shadow.getNextStartedActivity();
		assertEquals(R.raw.howto_html_1, log.getIntExtra(HtmlViewerActivity.HTML_DOC_ID, 0));
		// Version 3 has already been shown, so this second call starts nothing.
		HtmlViewerActivity.showAsChangeLogActivity(caller, R.raw.howto_html_1, 3);
		assertNull(shadow.getNextStartedActivity());

		String key = caller.getPackageName() + "_change_logs";
		// Uses the same key the calls above stored version 3 under. Version 3 returns false.
		// Version 4 returns true and launches for result with request code 7.
		assertFalse(HtmlViewerActivity.showAsChangeLogActivity(caller, R.raw.howto_html_1, key, 3, 7));
		assertTrue(HtmlViewerActivity.showAsChangeLogActivity(caller, R.raw.howto_html_1, key, 4, 7));
		assertEquals(7, shadow.getNextStartedActivityForResult().requestCode);
	}
}
