package com.mivavan.mmslib.com.android.mms.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony.Mms.Part;
import android.text.style.URLSpan;

import com.mivavan.mmslib.com.google.android.mms.pdu.MultimediaMessagePdu;

import java.util.ArrayList;

public class MessageUtils {

	/**
	 * Opens the message's first image, video or audio part in the viewer the system picks, which
	 * is given read access to it. The slideshow holds the parts, so msgUri may be null.
	 */
	public static void viewMmsMessageAttachment(Context context, Uri msgUri,
			MultimediaMessagePdu slideshow) {
		// Without a slideshow nothing opens.
		if (slideshow == null) {
			return;
		}
		for (int i = 0; i < slideshow.getPartCount(); i++) {
			String type = slideshow.getPart(i).getAsString(Part.CONTENT_TYPE);
			// Parts are checked in order; text, SMIL and parts without a type are passed over.
			if (type != null && (type.startsWith("image/") || type.startsWith("video/")
					|| type.startsWith("audio/"))) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(slideshow.getPartUri(i), type);
				// The grant lets the chosen viewer read the part's content uri.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				context.startActivity(intent);
				// Only the first matching part is opened.
				return;
			}
		}
	}

	/** The links of the spans, in order. */
	public static ArrayList<String> extractUris(URLSpan[] spans) {
		ArrayList<String> uris = new ArrayList<String>();
		// An empty array gives an empty list; a null array throws.
		for (URLSpan span : spans) {
			uris.add(span.getURL());
		}
		return uris;
	}
}
