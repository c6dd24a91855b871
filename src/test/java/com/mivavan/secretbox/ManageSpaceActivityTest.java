/*
 * Starts whatever activity the manifest names as the manage-space screen, as the system's app-info
 * screen would, and checks its timed sequence against the paused main looper. The progress bar
 * shows first and the message stays hidden. After 1.3 s of looper time the message replaces the
 * progress bar while the screen stays open. After another 0.9 s the screen is finishing.
 */
package com.mivavan.secretbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ManageSpaceActivityTest {

	@Test
	public void manageSpaceShowsItsProgressThenItsMessageAndCloses() throws Exception {
		// started as the system's app-info screen does, by the manifest's manageSpaceActivity
		Application app = RuntimeEnvironment.getApplication();
		// The class name comes from the installed application info, so the test follows whatever
		// the manifest declares rather than a fixed class.
		String name = app.getApplicationInfo().manageSpaceActivityName;
		Activity screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
				new Intent().setClassName(app, name)).setup().get();
		View progress = screen.findViewById(R.id.progressBar1);
		View message = screen.findViewById(R.id.text_message);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(View.GONE, message.getVisibility());

		// Advances the paused main looper's clock by 1300 ms, running every delayed task that
		// falls due within that span.
		ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(View.VISIBLE, message.getVisibility());
		assertFalse(screen.isFinishing());

		// The clock now stands at 2200 ms from the start, and by then the screen must have called
		// finish.
		ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
		assertTrue(screen.isFinishing());
	}
}
