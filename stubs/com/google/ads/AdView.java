/*
 * Stand-in for the legacy AdMob SDK's com.google.ads.AdView. There is no ad network here: the view
 * is a plain placeholder banner of the asked size, and each loadAd is answered on the main thread
 * with onReceiveAd, unless stopLoading came first.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {

	private AdListener mListener;
	private AdRequest mPending;

	public AdView(Activity activity, AdSize size, String adId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setMinWidth((int) (size.mWidth * density));
		setMinHeight((int) (size.mHeight * density));
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xFF455A64);
		setTextColor(Color.WHITE);
		setText("Ad");
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	@Override
	public void loadAd(final AdRequest request) {
		mPending = request;
		post(new Runnable() {

			@Override
			public void run() {
				// Never calls onFailedToReceiveAd, which the real view uses when loading fails.
				if (mPending == request) {
					mPending = null;
					if (mListener != null)
						mListener.onReceiveAd(AdView.this);
				}
			}
		});
	}

	@Override
	public void stopLoading() {
		mPending = null;
	}
}
