package com.mivavan.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.webkit.WebView;

import com.mivavan.common.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Displays a raw HTML resource full screen, either on demand or once per version as a change log.
 */
public class HtmlViewerActivity extends Activity {

	public static final String HTML_DOC_ID = "_p";

	/**
	 * Shows the change log once per new version code, keyed by package name
	 * 
	 * @param context
	 * @param rawHtmlDocId
	 *            - raw resource ID of the text/html document
	 * @param currentVersionCode
	 *            - version code of the running app
	 */
	public static void showAsChangeLogActivity(Context context,
			int rawHtmlDocId, int currentVersionCode) {
		// The key is derived from the package name, so each app keeps its own last-seen version.
		String changeLogKey = context.getPackageName() + "_change_logs";
		showAsChangeLogActivity(context, rawHtmlDocId, changeLogKey,
				currentVersionCode);
	}

	/**
	 * Shows the change log if the version code is newer than the one stored
	 * under the given key
	 * 
	 * @param context
	 * @param rawHtmlDocId
	 *            - raw resource ID of the text/html document
	 * @param key
	 *            - preference key holding the last seen version code
	 * @param currentVersionCode
	 *            - version code of the running app
	 */
	public static void showAsChangeLogActivity(Context context,
			int rawHtmlDocId, String key, int currentVersionCode) {
		SharedPreferences pf = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The default of -1 means that on first run any version code of 0 or more shows the log.
		int lastSeenVersionCode = pf.getInt(key, -1);
		if (currentVersionCode > lastSeenVersionCode) {
			// The version is saved before the activity starts, so the log appears only once even
			// if it is dismissed at once.
			pf.edit().putInt(key, currentVersionCode).commit();
			Intent i = new Intent(context, HtmlViewerActivity.class);
			i.putExtra(HTML_DOC_ID, rawHtmlDocId);
			context.startActivity(i);
		}
	}

	/**
	 * Same check as above, but started for a result. Returns true only when the log was launched.
	 */
	public static boolean showAsChangeLogActivity(Activity context,
                                                  int rawHtmlDocId, String key, int currentVersionCode,
                                                  int requestCode) {
		boolean shown = false;
		SharedPreferences pf = PreferenceManager
				.getDefaultSharedPreferences(context);
		int lastSeenVersionCode = pf.getInt(key, -1);
		if (currentVersionCode > lastSeenVersionCode) {
			pf.edit().putInt(key, currentVersionCode).commit();
			Intent i = new Intent(context, HtmlViewerActivity.class);
			i.putExtra(HTML_DOC_ID, rawHtmlDocId);
			context.startActivityForResult(i, requestCode);
			shown = true;
		}

		return shown;
	}

	/**
	 * Shows an html document from raw resources
	 * 
	 * @param context
	 * @param rawHtmlDocId
	 *            - raw resource ID of the text/html document
	 */
	public static void showActivity(Context context, int rawHtmlDocId) {
		Intent i = new Intent(context, HtmlViewerActivity.class);
		i.putExtra(HTML_DOC_ID, rawHtmlDocId);
		context.startActivity(i);
	}

	private int mHtmlDocId = -1;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.guide_page);
		Intent i = getIntent();

		if (i != null) {
			// A missing extra gives 0, and readRawFile then logs the failure and shows an empty
			// page.
			mHtmlDocId = getIntent().getIntExtra(HTML_DOC_ID, 0);
		}

		WebView webView = (WebView) findViewById(R.id.webView1);

		webView.getSettings().setDefaultTextEncodingName("utf-8");

		webView.loadDataWithBaseURL("fake://not/needed", readRawFile(mHtmlDocId),
				"text/html", "utf-8", "");
	}

	/**
	 * Line breaks are dropped while reading, which HTML layout mostly ignores, although text
	 * inside pre blocks loses them.
	 */
	String readRawFile(int res) {
		StringBuffer buff = new StringBuffer("");
		try {
			InputStream is = getResources().openRawResource(res);
			BufferedReader br = new BufferedReader(new InputStreamReader(is,
					Charset.forName("UTF-8")));

			String line;
			while ((line = br.readLine()) != null) {
				buff.append(line);
			}
			br.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return buff.toString();
	}
}
