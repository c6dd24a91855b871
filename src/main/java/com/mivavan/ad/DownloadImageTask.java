/*
 * Downloads one image in the background from the first URL passed to execute. On the UI thread it
 * puts the image into the given view and saves it to the image cache under the package name.
 */
package com.mivavan.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    
	Context ctx;
    ImageView bmImage;
    String pkg;

    public DownloadImageTask(Context ctx,ImageView bmImage,String pkg) {
        this.bmImage = bmImage;
        this.ctx = ctx;
        this.pkg = pkg;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        String urldisplay = urls[0];
        Bitmap mIconBm = null;
        try {
            InputStream in = new URL(urldisplay).openStream();
            // decodeStream returns null for data that is not an image; any other failure also
            // leaves the result null.
            mIconBm = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Throwable e) {
        	Log.e("AdDebug", e.getMessage());
            e.printStackTrace();
        }
        return mIconBm;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // A null result clears the view and nothing is saved, so the next tick that picks this ad
        // tries the download again.
        bmImage.setImageBitmap(result);
        if (result != null)
            MistUtils.saveImageCache(ctx, result,pkg);
    }
}
