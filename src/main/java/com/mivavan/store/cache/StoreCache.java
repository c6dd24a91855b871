/*
 * Resolves an image url to a Bitmap by trying three sources in order. It checks the in-memory
 * StringBitmapCache first, then a file whose path CacheDb has recorded for the url, and last a
 * network download that is saved to a new file and recorded in CacheDb. Any bitmap found on disk
 * or downloaded is also put in the memory cache.
 */
package com.mivavan.store.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

public class StoreCache {
    private static StringBitmapCache memoryCache;

    public static StringBitmapCache getCache(Context context) {
        if (memoryCache == null) {
            memoryCache = StringBitmapCache.instance(context);
        }
        return memoryCache;
    }

    public static Bitmap getCached(Context context, String url) {
        // An empty or null url returns null with no lookup.
        if (TextUtils.isEmpty(url)) return null;
        Bitmap b = tryGetCached(context, url);
        if (b == null) {

            try {
                String cachedPath = CacheDb.getInstance(context).getCachedPath(url);

                if (TextUtils.isEmpty(cachedPath)) {
                    b = genCache(context, url, false);
                } else {
                    File file = new File(cachedPath);
                    if (file.exists()) {
                        b = BitmapFactory.decodeFile(cachedPath);
                    } else {
                        // The row exists but its file is gone, so the download updates that row
                        // rather than adding a second one.
                        b = genCache(context, url, true);
                    }
                }
                if (b != null) {
                    getCache(context).put(url, b);
                }
            } catch (Exception e) {
                return null;
            }
        }
        return b;
    }

    private static Bitmap genCache(Context context, String url, boolean update) throws IOException {
        // Each download gets a fresh file named s plus the current time in milliseconds.
        File f = new File(CacheUtils.getCacheDir(context), "s" + String.valueOf(Calendar.getInstance().getTimeInMillis()) + ".tmp");
        f.createNewFile();
        URL mUrl = new URL(url);
        InputStream in = mUrl.openStream();
        Bitmap b = BitmapFactory.decodeStream(in);
        in.close();
        FileOutputStream fos = new FileOutputStream(f);
        try {
            b.compress(Bitmap.CompressFormat.PNG, 80, fos);
        } finally {
            fos.close();
        }
        if (update) {
            CacheDb.getInstance(context).updateCache(url, f.getAbsolutePath());
        } else {
            CacheDb.getInstance(context).addCache(url, f.getAbsolutePath());
        }
        return b;
    }

    private static Bitmap tryGetCached(Context c, String url) {
        return getCache(c).get(url);
    }
}
