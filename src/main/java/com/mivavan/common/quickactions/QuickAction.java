package com.mivavan.common.quickactions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavan.common.R;

/**
 * Popup anchored on a view, listing its action items in the order they were added. A click on an
 * item calls that item's listener; the popup stays until dismiss is called.
 */
public class QuickAction extends AdvancedQuickAction {

	private View mAnchor;
	private LayoutInflater mInflater;
	private ViewGroup mTrack;

	public QuickAction(View anchor) {
		// The root is inflated before super runs because the window needs its content at
		// construction; mWindow exists only after this call.
		super(anchor.getContext(), LayoutInflater.from(anchor.getContext()).inflate(R.layout.quick_action, null));
		mAnchor = anchor;
		mInflater = LayoutInflater.from(anchor.getContext());
		// R.id.tracks must be in R.layout.quick_action, or mTrack is null and addActionItem
		// throws.
		mTrack = (ViewGroup) mWindow.getContentView().findViewById(R.id.tracks);
	}

	public void addActionItem(ActionItem action) {
		// attachToRoot is false so the item takes the track's layout params; addView below puts it
		// last.
		View item = mInflater.inflate(R.layout.action_item, mTrack, false);
		((ImageView) item.findViewById(R.id.action_icon)).setImageDrawable(action.mIcon);
		((TextView) item.findViewById(R.id.action_title)).setText(action.mTitle);
		item.setOnClickListener(action.mListener);
		mTrack.addView(item);
	}

	public void show() {
		show(mAnchor);
	}
}
