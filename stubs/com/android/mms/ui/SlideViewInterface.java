// Stands in for the stock Android Mms app's SlideViewInterface (com.android.mms.ui), which no
// registry serves: the view a presenter fills with a message's slide.
package com.android.mms.ui;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.Map;

public interface SlideViewInterface {

	void reset();

	void setImage(String name, Bitmap bitmap);

	void setImageRegionFit(String fit);

	void setAudio(Uri audio, String name, Map<String, ?> extras);

	void seekAudio(int seekTo);

	void seekVideo(int seekTo);
}
