package com.mivavan.common.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivavan.common.R;

/**
 * Title bar declared in layouts under @id/actionbar: a title and a row of image buttons, one per
 * added Action.
 */
public class ActionBar extends LinearLayout {

	private TextView mTitleView;
	private LinearLayout mActionsView;
	private LayoutInflater mInflater;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		// Inflates into this view itself, so actionbar_title and actionbar_actions must be in
		// R.layout.actionbar before the lookups below.
		mInflater.inflate(R.layout.actionbar, this);
		mTitleView = (TextView) findViewById(R.id.actionbar_title);
		mActionsView = (LinearLayout) findViewById(R.id.actionbar_actions);
	}

	public void setTitle(int resId) {
		mTitleView.setText(resId);
	}

	public TextView getTitleView() {
		return mTitleView;
	}

	/**
	 * Returns the action's button; a click on it calls performAction with that button.
	 */
	public View addAction(final Action action) {
		// attachToRoot is false, so the button takes the row's layout params but is added only
		// once, by addView below.
		ImageButton button = (ImageButton) mInflater.inflate(R.layout.actionbar_item, mActionsView, false);
		button.setImageResource(action.getDrawable());
		// The tag links the button to its action; removeAction finds the button by it.
		button.setTag(action);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				action.performAction(v);
			}
		});
		mActionsView.addView(button);
		return button;
	}

	public void removeAction(Action action) {
		// An action that was never added finds no view and leaves the bar as it is.
		View button = mActionsView.findViewWithTag(action);
		if (button != null) {
			mActionsView.removeView(button);
		}
	}

	public interface Action {
		int getDrawable();

		void performAction(View view);
	}
}
