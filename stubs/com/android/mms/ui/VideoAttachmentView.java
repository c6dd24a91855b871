// Stands in for the stock Android Mms app's VideoAttachmentView (com.android.mms.ui), which no
// registry serves: only its video thumbnail helper.
package com.android.mms.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

public class VideoAttachmentView {

	/** A frame of the video, or null when none can be read. */
	public static Bitmap createVideoThumbnail(Context context, Uri uri) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(context, uri);
			return retriever.getFrameAtTime(-1);
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}
}
