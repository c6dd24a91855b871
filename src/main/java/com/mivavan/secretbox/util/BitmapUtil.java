/*
 * Converts between Bitmaps, PNG byte arrays, resources and asset files, and scales bitmaps to fit
 * a bounding box. All methods are static; the decoders return null instead of throwing when input
 * is missing or unreadable.
 */
package com.mivavan.secretbox.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

    public static String ASSET_ICON_FOLDER = "icons";

    /**
     * Returns null for a null or empty array and for any decoding failure, because every Throwable
     * from the decoder is swallowed.
     */
    public static Bitmap fromByte(byte[] dat) {
        Bitmap bitmap = null;
        if (dat == null || dat.length == 0) {

        } else {
            try {
                bitmap = BitmapFactory.decodeByteArray(dat, 0, dat.length);
            } catch (Throwable e) {
            }
        }
        return bitmap;
    }

    /**
     * Encodes as PNG at quality 100; a null bitmap gives a null array rather than an exception.
     */
    public static byte[] toByte(Bitmap bitmap) {
        byte[] dat = null;
        if (bitmap == null) {

        } else {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            dat = os.toByteArray();
        }
        return dat;
    }

    /**
     * Keeps the aspect ratio by dividing both sides by the larger of the two shrink ratios. The
     * source comes back unchanged only when it is strictly smaller than both limits. Example:
     * 400x200 into 100x100 gives ratios 4 and 2, so factor 4 and a 100x50 result.
     */
    public static Bitmap resizeBitmap(Bitmap src, float maxWidth, float maxHeight) {
        if (maxWidth > src.getWidth() && maxHeight > src.getHeight())
            return src;

        float factorWidth = (src.getWidth() / maxWidth);
        float factorHeight = (src.getHeight() / maxHeight);

        float factor = factorHeight > factorWidth ? factorHeight : factorWidth;

        int resizeWidth = (int) (src.getWidth() / factor);
        int resizeHeight = (int) (src.getHeight() / factor);

        return Bitmap.createScaledBitmap(src, resizeWidth, resizeHeight, false);
    }

    public static String getResourceDir(Activity context) {
        return ASSET_ICON_FOLDER;
    }

    public static Bitmap fromResource(Context context, int id) {
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    /**
     * Returns null when the asset cannot be opened or read, since the IOException is swallowed.
     */
    public static Bitmap fromAssets(AssetManager am, String filename) {
        Bitmap bitmap = null;
        try {
            InputStream in = am.open(filename);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {

        }
        return bitmap;
    }

    public static byte[] toByte(Context context, int id) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        return toByte(bitmap);
    }
}
