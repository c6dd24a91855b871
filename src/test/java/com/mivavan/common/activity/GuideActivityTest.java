/*
 * Launches GuideActivity with three raw help pages and builds it from the started intent. The test
 * pages forward with the Next button and checks the pager position, the fragment type and the
 * button labels. Next on the last page closes the activity.
 */
package com.mivavan.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.mivavan.secretbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	@Test
	public void pagesThroughTheHelpPagesAndClosesOnTheLast() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		GuideActivity.showGuideActivity(caller, 0, new int[] {
				R.raw.howto_html_0, R.raw.howto_html_1, R.raw.howto_html_2 });
		Intent started = shadowOf(caller).getNextStartedActivity();
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, started).setup().get();

		Button back = (Button) guide.findViewById(R.id.btn_back);
		Button next = (Button) guide.findViewById(R.id.btn_next);
		// One pager page per raw id. Back starts disabled, and Next shows the page number out of
		// the count.
		assertEquals(3, guide.mAdapter.getCount());
		assertFalse(back.isEnabled());
		assertEquals("Next (1/3)", next.getText().toString());

		next.performClick();
		// Runs the queued main-thread work, so the pager's page change has been applied before the
		// position is read.
		ShadowLooper.idleMainLooper();
		assertEquals(1, guide.mPager.getCurrentItem());
		assertTrue(guide.mAdapter.getItem(1) instanceof GuideActivity.GuideFragment);

		next.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, guide.mPager.getCurrentItem());
		assertFalse(guide.isFinishing());
		// The test calls refreshCurrentPage directly for page 2 before checking the label, which
		// then reads "Finish".
		guide.refreshCurrentPage(2);
		assertEquals("Finish", next.getText().toString());
		// Next on the last page finishes the guide instead of paging on.
		next.performClick();
		assertTrue(guide.isFinishing());
	}
}
