/*
 * Lists the emoticon images for a picker. Its constructor also refreshes the shared static arrays
 * of texts and image ids that other code reads by index.
 */
package com.mivavan.secretbox.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mivavan.secretbox.R;

/**
 * The emoticons a message can hold: their three-character texts and, at the same index, their
 * images. Building the adapter loads both arrays, which SpannableStringBuilders then reads.
 */
public class EmoticonAdapter extends BaseAdapter {

	/**
	 * Empty until the first adapter is built, so any reader before that finds no emoticons.
	 */
	public static String[] CHARACTER = new String[0];
	public static int[] ICONS = new int[0];

	private Context mContext;

	public EmoticonAdapter(Context context) {
		mContext = context;
		Resources res = context.getResources();
		CHARACTER = res.getStringArray(R.array.emoticon_array_char);
		TypedArray images = res.obtainTypedArray(R.array.emoticon_array_img);
		int[] icons = new int[images.length()];
		for (int i = 0; i < icons.length; i++) {
			// Gives 0 when an entry of the image array is not a resource.
			icons[i] = images.getResourceId(i, 0);
		}
		images.recycle();
		// Set only after it is filled, so a reader sees either the old array or the complete new
		// one.
		ICONS = icons;
	}

	@Override
	public int getCount() {
		// Counts the texts; ICONS is read at the same position, so both arrays need the same
		// length.
		return CHARACTER.length;
	}

	@Override
	public Object getItem(int position) {
		return CHARACTER[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = convertView != null ? (ImageView) convertView : new ImageView(mContext);
		image.setImageResource(ICONS[position]);
		return image;
	}
}
