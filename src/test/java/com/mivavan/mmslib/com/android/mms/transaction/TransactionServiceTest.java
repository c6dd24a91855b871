/*
 * Drives the download of an MMS that the private conversation knows only by its notification.
 * setUp stores a notification row, starts a stub MMSC holding a message with text and a PNG, and
 * opens ComposeActivity for the sender's number. download() presses the row's button, builds
 * TransactionService from the intent the activity started, delivers one start command and idles
 * the main looper so the result reaches the list. One test checks that the text and thumbnail
 * replace the notification. The other stops the MMSC first and checks that the notification and
 * its button remain, with the download state unstarted.
 */
package com.mivavan.mmslib.com.android.mms.transaction;

import static com.mivavan.secretbox.ComposeActivityTest.PNG;
import static com.mivavan.secretbox.ComposeActivityTest.privateMms;
import static com.mivavan.secretbox.ComposeActivityTest.row;
import static com.mivavan.secretbox.ComposeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.mivavan.common.theme.db.ThemeDbHelper;
import com.mivavan.mmslib.com.android.mms.util.DownloadManager;
import com.mivavan.secretbox.ComposeActivity;
import com.mivavan.secretbox.R;
import com.mivavan.secretbox.conf.Configuration;
import com.mivavan.secretbox.theme.SMSThemeManager;
import com.mivavan.stubs.MmscServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** Download, in the private conversation, an MMS the phone was only notified of. */
@RunWith(RobolectricTestRunner.class)
public class TransactionServiceTest {

	Application app;
	MmscServer mmsc;
	Uri notification;
	ComposeActivity compose;

	@Before
	public void setUp() throws Exception {
		// Clearing these singletons makes each test build configuration, theme manager and theme
		// database afresh for the current application.
		ReflectionHelpers.setStaticField(Configuration.class, "instance", null);
		ReflectionHelpers.setStaticField(SMSThemeManager.class, "mInstance", null);
		ReflectionHelpers.setStaticField(ThemeDbHelper.class, "mInstance", null);
		// Running AsyncTask work inline on the calling thread makes loads and downloads finish
		// before the next test line runs.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
		mmsc = MmscServer.start(app);
		// 130 is the message type of a notification, a message not yet downloaded.
		notification = privateMms(app.getContentResolver(), 130, 1700000000L);
		// hold makes the stub answer this address with the given sender, text and PNG.
		mmsc.hold("http://mmsc.example/mms/1700000000", "5550100", "the view", PNG);
		// The NUMBER extra matches the sender held by the stub, so the conversation opened is the
		// one holding the notification row.
		compose = Robolectric.buildActivity(ComposeActivity.class, new Intent(app, ComposeActivity.class)
				.putExtra("NAME", "Ann").putExtra("NUMBER", "5550100")).setup().get();
	}

	@After
	public void tearDown() {
		mmsc.stop();
		ShadowPausedAsyncTask.reset();
	}

	/** Presses the row's Download button and runs the service it starts. */
	void download() {
		row(compose, 0).findViewById(R.id.btn_download_msg).performClick();
		// The downloading label must appear on the click itself, before the service has done
		// anything.
		assertEquals(View.VISIBLE, row(compose, 0).findViewById(R.id.label_downloading).getVisibility());
		Intent started = shadowOf(compose).getNextStartedService();
		// Robolectric does not run started services by itself, so the test builds the service from
		// the recorded intent and delivers one start command with flags 0 and start id 1.
		Robolectric.buildService(TransactionService.class, started).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theDownloadedMessageReplacesTheNotificationWithItsThumbnail() {
		download();

		View row = row(compose, 0);
		ImageView thumbnail = (ImageView) row.findViewById(R.id.image_view);
		assertEquals(View.VISIBLE, thumbnail.getVisibility());
		assertNotNull(thumbnail.getDrawable());
		assertEquals("the view", text(row, R.id.textContentSMS));
		assertEquals(View.GONE, row.findViewById(R.id.btn_download_msg).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.label_downloading).getVisibility());
	}

	@Test
	public void anUnreachableMmscLeavesTheNotificationAndItsButton() {
		// With the stub stopped before the click, the service's request cannot be answered.
		mmsc.stop();

		download();

		View row = row(compose, 0);
		// The row must still show the notification's size line rather than a message body, and the
		// button must be back for another try.
		assertEquals("Message size: 2 KB", text(row, R.id.textContentSMS));
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_download_msg).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.label_downloading).getVisibility());
		assertEquals(DownloadManager.STATE_UNSTARTED, DownloadManager.getInstance().getState(notification));
	}
}
