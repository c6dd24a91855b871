/*
 * Background task that loads an image for each App from StoreCache and passes each App and Bitmap
 * pair to the progress callback as soon as it is loaded. The kind, fixed at construction and ICON
 * by default, decides whether the icon URL or the screenshot URL is used.
 */
package com.mivavan.store;

import android.content.Context;
import android.graphics.Bitmap;

import com.mivavan.common.asyncTask.BaseTask;
import com.mivavan.common.utils.NameValuePair;
import com.mivavan.store.cache.StoreCache;
import com.mivavan.store.model.App;

import java.util.ArrayList;

public class ImageFetcher extends BaseTask<App, ImageFetcher.AppBitmapPair, Void> {

    private Context mContext;
    private KIND mKind = KIND.ICON;

    public enum KIND {
        ICON,
        SCREENSHOT
    }

    public ImageFetcher(Context context) {
        this(context, KIND.ICON);
    }

    public ImageFetcher(Context context, KIND kind) {
        mContext = context;
        mKind = kind;
    }

    /**
     * An empty list starts no task; otherwise the apps are copied into an array in list order and
     * passed to the inherited execute.
     */
    public void execute(ArrayList<App> apps) {
        if (apps.size() > 0) {
            App[] _apps = new App[apps.size()];
            for (int i = 0; i < apps.size(); i++) {
                _apps[i] = apps.get(i);
            }

            this.execute(_apps);
        }
    }

    @Override
    protected Void doInBackground(App... apps) {
        // Cancellation is checked before each app, and an exception or null image for one app is
        // skipped, so the rest still load.
        for (App app : apps) {
            if (isCancelled())
                break;

            Bitmap icon = null;
            try {
                switch (mKind) {
                    case ICON:
                        icon = StoreCache.getCached(mContext, app.iconUrl);
                        break;
                    case SCREENSHOT:
                        icon = StoreCache.getCached(mContext, app.screenshotUrl);
                        break;
                }

                if (icon != null)
                    publishProgress(new AppBitmapPair(app, icon));
            } catch (Exception e) {

            }
        }

        return null;
    }

    public static class AppBitmapPair extends NameValuePair<App, Bitmap> {
        public AppBitmapPair(App key, Bitmap value) {
            super(key, value);
        }
    }
}
