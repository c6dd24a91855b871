/*
 * Checks the pie menu window. A builder chain adds actions and a listener, create() builds the
 * window and show() pops it up over an anchor view; the PieMenuView inside turns touches into a
 * selected action id. One test drags across the half-disc and checks that releasing over a wedge
 * hides the window and reports that action's id. The other draws the view onto a Canvas that
 * checks only the geometry of each arc.
 */
package com.mivavan.common.piemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mivavan.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PieMenuWindowTest {

	/**
	 * Builds a single-pointer event with zero meta state at the given view coordinates and
	 * dispatches it straight to the view; recycle hands the event back to the pool once dispatch
	 * has returned.
	 */
	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void aDragReleasedOverAWedgeReportsThatActionsId() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View anchor = new View(activity);
		activity.setContentView(anchor);
		// Idling lets the content view be attached and laid out before the window is shown over
		// it.
		ShadowLooper.idleMainLooper();
		// -1 means no selection has been reported yet.
		final int[] picked = {-1};
		PieMenuWindow menu = new PieMenuWindow(activity)
				.addAction(new PieMenuAction(7, R.drawable.ic_file, R.drawable.ic_file))
				.addAction(new PieMenuAction(9, R.drawable.ic_folder, R.drawable.ic_folder))
				.setOnPieMenuListener(new OnPieMenuListener() {
					public void onPieSelected(int id) {
						picked[0] = id;
					}
				}).create();
		menu.show(anchor);
		ShadowLooper.idleMainLooper();
		assertTrue(menu.mWindow.isShowing());

		// The anchor is at the top, so the half-disc opens below it: its centre is on the top
		// edge and the right wedge is the second action.
		PieMenuView pie = menu.getPieMenuView();
		int w = pie.getMeasuredWidth();
		int h = pie.getMeasuredHeight();
		// Positions are fractions of the measured size: down at a quarter of the width, then a
		// move and a release at three quarters, all at half the height. With a width of 400 the
		// release is at x = 300, right of a centre at 200, which lands in the second action's
		// wedge.
		touch(pie, MotionEvent.ACTION_DOWN, w / 4, h / 2);
		touch(pie, MotionEvent.ACTION_MOVE, w * 3 / 4, h / 2);
		touch(pie, MotionEvent.ACTION_UP, w * 3 / 4, h / 2);
		assertFalse(menu.mWindow.isShowing());
		assertEquals(9, picked[0]);
	}

	@Test
	public void belowTheAnchorTheWedgesOpenDownwardsLikeTheIcons() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View anchor = new View(activity);
		activity.setContentView(anchor);
		ShadowLooper.idleMainLooper();
		PieMenuWindow menu = new PieMenuWindow(activity)
				.addAction(new PieMenuAction(7, R.drawable.ic_file, R.drawable.ic_file))
				.addAction(new PieMenuAction(9, R.drawable.ic_folder, R.drawable.ic_folder)).create();
		menu.show(anchor);
		ShadowLooper.idleMainLooper();
		PieMenuView pie = menu.getPieMenuView();
		// Sets the parent-on-top flag to false before drawing; the checks below expect the wedges
		// to open downward from the top edge all the same.
		pie.setParentViewOnTop(false);

		// The centre is on the top edge, every wedge points down and the first is on the left.
		final int[] arcs = {0};
		// Only drawArc is overridden, so each wedge arc is checked and counted as the view draws
		// it.
		pie.onDraw(new Canvas() {
			@Override
			public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
				// Canvas angles run clockwise from the positive x axis with y pointing down, so a
				// positive sine of the mid-angle means the wedge points down, and a negative
				// cosine means it lies left of the centre. For example, a start of 90 and a sweep
				// of 90 give 135 degrees: sin > 0 and cos < 0, a lower-left wedge.
				double middle = Math.toRadians(startAngle + sweepAngle / 2);
				assertEquals(0f, oval.centerY(), 0f);
				assertTrue(Math.sin(middle) > 0);
				if (arcs[0]++ == 0) assertTrue(Math.cos(middle) < 0);
			}
		});
		// Two actions must give exactly two arcs.
		assertEquals(2, arcs[0]);
	}
}
