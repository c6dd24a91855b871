/*
 * Writes a Bitmap as PNG, or raw bytes, into the app's external cache directory and returns the
 * resulting file. Overloads without a name use the current time in milliseconds plus .tmp. Two
 * calls in the same millisecond therefore share a name, and the later write replaces the earlier
 * file.
 */
package com.mivavan.store.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class CacheUtils {
    public static File genCache(Context c, Bitmap b) throws IOException {
        String name = String.format("%d.tmp", Calendar.getInstance().getTimeInMillis());
        return genCache(c, b, name);
    }

    public static File genCache(Context c, byte[] bytes) throws IOException {
        String name = String.format("%d.tmp", Calendar.getInstance().getTimeInMillis());
        return genCache(c, bytes, name);
    }

    public static File genCache(Context c, Bitmap b, String name) throws IOException {
        File f = new File(getCacheDir(c), name);
        // An existing file of that name is deleted and recreated, so its old content is replaced.
        if (f.exists()) {
            f.delete();
        }
        f.createNewFile();
        FileOutputStream fos = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 80, fos);
        fos.close();
        return f;
    }

    public static File genCache(Context c, byte[] bytes, String name) throws IOException {
        File f = new File(getCacheDir(c), name);
        if (f.exists()) {
            f.delete();
        }
        f.createNewFile();
        FileOutputStream fos = new FileOutputStream(f);
        try {
            fos.write(bytes);
            fos.flush();
        } finally {
            fos.close();
        }
        return f;
    }

    public static File getCacheDir(Context c) {
        File f;
        // From API level 8 the platform's external cache directory is used; older releases build a
        // path of the same shape under external storage and create it if it is missing.
        if (Build.VERSION.SDK_INT >= 8) {
            f = c.getExternalCacheDir();
        } else {
            f = new File(Environment.getExternalStorageDirectory(), String.format("Android/data/%s/cache/", c.getPackageName()));
            if (!f.exists()) {
                f.mkdirs();
            }
        }
        return f;
    }
}
