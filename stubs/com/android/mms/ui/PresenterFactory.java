// Stands in for the stock Android Mms app's PresenterFactory (com.android.mms.ui), which no
// registry serves: makes a presenter of the given class.
package com.android.mms.ui;

import android.content.Context;

import com.mivavan.mmslib.com.google.android.mms.pdu.MultimediaMessagePdu;

public class PresenterFactory {

	public static Presenter getPresenter(Class<?> presenterClass, Context context,
			SlideViewInterface view, MultimediaMessagePdu model) {
		try {
			return (Presenter) presenterClass.getConstructor(Context.class,
					SlideViewInterface.class, MultimediaMessagePdu.class).newInstance(context, view,
					model);
		} catch (Exception e) {
			throw new IllegalArgumentException(presenterClass.getName(), e);
		}
	}
}
