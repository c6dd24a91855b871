/*
 * Stand-in for vn.lmchanh.lib.widget.gesture.widget.GestureImageView of the gesture library
 * (no registry serves it): an ImageView that a drag passes over. While a finger moves on it,
 * onOver gets the position in view coordinates; when the finger is lifted (or the drag is
 * cancelled), onExit gets the last position. A drag started here has no source, drag view or args.
 */
package vn.lmchanh.lib.widget.gesture.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import vn.lmchanh.lib.widget.gesture.GestureArgs;
import vn.lmchanh.lib.widget.gesture.GestureSource;
import vn.lmchanh.lib.widget.gesture.GestureTempView;

public class GestureImageView extends ImageView {

	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onOver(GestureSource source, int x, int y, int xOffset, int yOffset,
			GestureTempView dragView, GestureArgs args) {
	}

	public void onExit(GestureSource source, int x, int y, int xOffset, int yOffset,
			GestureTempView dragView, GestureArgs args) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			onOver(null, x, y, 0, 0, null, null);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			onExit(null, x, y, 0, 0, null, null);
			return true;
		}
		return super.onTouchEvent(event);
	}
}
