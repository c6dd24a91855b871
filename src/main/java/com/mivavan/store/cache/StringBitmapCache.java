package com.mivavan.store.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The in-memory bitmap cache, keyed by URL, sized to an eighth of the app's memory.
 */
class StringBitmapCache extends LruCache<String, Bitmap> {

	private static StringBitmapCache sInstance;

	private StringBitmapCache(int maxKBytes) {
		super(maxKBytes);
	}

	static synchronized StringBitmapCache instance(Context context) {
		if (sInstance == null) {
			// maxMemory is in bytes, so /1024 gives KB and /8 the eighth. For example, a 256 MB
			// heap gives a limit of 32768 KB.
			sInstance = new StringBitmapCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
		}
		return sInstance;
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Sizes are in KB to match the limit's unit; integer division counts a bitmap under 1 KB
		// as 0.
		return value.getByteCount() / 1024;
	}
}
