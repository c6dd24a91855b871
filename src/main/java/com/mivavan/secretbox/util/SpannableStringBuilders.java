/*
 * Turns text into a SpannableStringBuilder in which each recognised three-character emoticon is
 * covered by an ImageSpan showing its icon. Stringfilter stores the context in a static field that
 * imageSpan uses to load drawables, so imageSpan only works after Stringfilter has run.
 */
package com.mivavan.secretbox.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.mivavan.secretbox.adapter.EmoticonAdapter;

public class SpannableStringBuilders {

	private static Context mcontext;

	public static SpannableStringBuilder Stringfilter(Context context,
			String text) {

		new EmoticonAdapter(context);
		mcontext = context;
		int lenght = 0;
		SpannableStringBuilder spannableStringBuilder;
		if (TextUtils.isEmpty(text)) {
			spannableStringBuilder = new SpannableStringBuilder();
		} else {
			spannableStringBuilder = new SpannableStringBuilder(text);
			lenght = text.length();
		}
		// start always equals i, because the search begins at i for the very character found
		// there.
		for (int i = 0; i < lenght; i++) {
			if (text.charAt(i) == ';' || text.charAt(i) == ':'
					|| text.charAt(i) == '$' || text.charAt(i) == '|'
					|| text.charAt(i) == '=' || text.charAt(i) == 'x'
					|| text.charAt(i) == 'X' || text.charAt(i) == '#'
					|| text.charAt(i) == 'B' || text.charAt(i) == '>') {
				int start = text.indexOf(text.charAt(i), i);

				int end = start + 3;
				int j = 0;

				// Each code in CHARACTER is compared with the three characters starting at i. Near
				// the end of the text substring throws, and the catch ends the search for that
				// position. Example: in "hi :)" the colon at index 3 needs index 6, past length 5,
				// so no span is set.
				while (j < EmoticonAdapter.CHARACTER.length) {
					try {
						if (text.substring(start, end) != null) {
							if (text.substring(start, end).equals(
									EmoticonAdapter.CHARACTER[j])) {

								int ICONS = EmoticonAdapter.ICONS[j];
								ImageSpan imageSpan = imageSpan(ICONS);
								// Text typed at either edge stays outside the emoticon. Skipping two
								// characters stops a matched emoticon from being scanned again.
								spannableStringBuilder.setSpan(imageSpan, i, i
										+ 3,
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								i = i + 2;
							}
						}
						j++;
					} catch (Exception e) {
						break;
					}
				}
			}

		}

		return spannableStringBuilder;
	}

	// Change int to imageSpan
	private static ImageSpan imageSpan(int ICONS) {

		// Bounds are set to the drawable's own size so the span can measure and draw it on the
		// text baseline.
		Drawable drawable = mcontext.getResources().getDrawable(ICONS);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		ImageSpan imageSpan = new ImageSpan(drawable,
				ImageSpan.ALIGN_BASELINE);
		return imageSpan;

	}

}
