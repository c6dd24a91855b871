// Stands in for the stock Android Mms app's MmsThumbnailPresenter (com.android.mms.ui), which no
// registry serves: shows the message's first image part as its thumbnail.
package com.android.mms.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Telephony.Mms.Part;

import com.mivavan.mmslib.com.google.android.mms.pdu.MultimediaMessagePdu;

public class MmsThumbnailPresenter extends Presenter {

	public MmsThumbnailPresenter(Context context, SlideViewInterface view,
			MultimediaMessagePdu model) {
		super(context, view, model);
	}

	@Override
	public void present() {
		mView.reset();
		if (mModel == null) {
			return;
		}
		for (int i = 0; i < mModel.getPartCount(); i++) {
			String type = mModel.getPart(i).getAsString(Part.CONTENT_TYPE);
			if (type != null && type.startsWith("image/")) {
				byte[] data = mModel.getPartData(i);
				Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0,
						data.length);
				mView.setImage(mModel.getPart(i).getAsString(Part.NAME), bitmap);
				return;
			}
		}
	}
}
