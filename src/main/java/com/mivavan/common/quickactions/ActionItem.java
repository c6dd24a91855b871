package com.mivavan.common.quickactions;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One entry of a QuickAction: title, icon and the listener its view calls.
 */
public class ActionItem {

	String mTitle;
	Drawable mIcon;
	/**
	 * Set on the item's view as is; a null listener leaves the item with no click action.
	 */
	View.OnClickListener mListener;

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
	}
}
