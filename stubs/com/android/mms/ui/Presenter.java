// Stands in for the stock Android Mms app's Presenter (com.android.mms.ui), which no registry
// serves: shows a message's model in a slide view.
package com.android.mms.ui;

import android.content.Context;

import com.mivavan.mmslib.com.google.android.mms.pdu.MultimediaMessagePdu;

public abstract class Presenter {

	protected final Context mContext;
	protected final SlideViewInterface mView;
	protected final MultimediaMessagePdu mModel;

	public Presenter(Context context, SlideViewInterface view, MultimediaMessagePdu model) {
		mContext = context;
		mView = view;
		mModel = model;
	}

	public abstract void present();
}
