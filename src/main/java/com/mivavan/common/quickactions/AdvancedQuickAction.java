package com.mivavan.common.quickactions;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.mivavan.common.R;

/**
 * Popup showing a given root view below (or, without room, above) an anchor. It closes on an
 * outside touch, on back, or through dismiss.
 */
public class AdvancedQuickAction {

	protected PopupWindow mWindow;

	public AdvancedQuickAction(Context context, View root) {
		// focusable is true so the popup takes key presses, which lets back close it.
		mWindow = new PopupWindow(root, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so the popup gets outside-touch events.
		mWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup));
		mWindow.setOutsideTouchable(true);
	}

	public void show(View anchor) {
		mWindow.showAsDropDown(anchor);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
