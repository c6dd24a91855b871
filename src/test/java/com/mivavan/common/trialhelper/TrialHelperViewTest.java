/*
 * Checks the trial banner view. setup takes the view holding the paid features and a TrialHelper.
 * While time is left the banner shows the whole days remaining; once the trial has expired it
 * hides the paid view. The go-pro button opens the market page of the helper's pro package.
 */
package com.mivavan.common.trialhelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mivavan.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrialHelperViewTest {

	/** The caller's trial: a fixed install time and length, checked against the clock. */
	static class Trial implements TrialHelperView.TrialHelper {
		/**
		 * Moment the trial ends, in milliseconds on the System.currentTimeMillis clock.
		 */
		final long end;

		Trial(long end) {
			this.end = end;
		}

		public boolean isTrial() {
			return true;
		}

		public boolean isExpire(Context context) {
			// Zero remaining time already counts as expired.
			return timeRemain(context) <= 0;
		}

		public long timeRemain(Context context) {
			return end - System.currentTimeMillis();
		}

		public String getProPackage() {
			return "com.example.pro";
		}

		public boolean alwaysShowGoProView() {
			return true;
		}
	}

	@Test
	public void showsTheDaysLeftThenHidesThePaidViewOnceExpiredAndGoProOpensTheMarket() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TrialHelperView trial = new TrialHelperView(activity, null);
		View paid = new View(activity);
		TextView message = (TextView) trial.findViewById(R.id.text_expire_msg);

		// Three days plus a minute, that is 259,200,000 + 60,000 ms ahead. The extra minute keeps
		// the remaining time above three whole days while the test runs, so the message reads 3
		// days.
		trial.setup(paid, new Trial(System.currentTimeMillis() + 3 * 24 * 3600 * 1000L + 60000));
		assertEquals(View.VISIBLE, paid.getVisibility());
		assertEquals(View.VISIBLE, trial.getVisibility());
		assertEquals("Trial version. Remain 3 days.", message.getText().toString());

		// An end one second in the past gives a negative remaining time, so the trial is expired
		// and the paid view is hidden while the banner stays visible.
		trial.setup(paid, new Trial(System.currentTimeMillis() - 1000));
		assertEquals(View.GONE, paid.getVisibility());
		assertEquals(View.VISIBLE, trial.getVisibility());
		assertEquals(true, trial.isExpire());

		trial.findViewById(R.id.btn_go_pro).performClick();
		assertEquals("market://details?id=com.example.pro",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
