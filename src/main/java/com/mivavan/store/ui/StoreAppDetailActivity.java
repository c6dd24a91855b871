/*
 * Shows one store app's details, looked up in CacheDb by the id in the launching intent. It
 * records the visit through StoreClient on a background task. load then builds an
 * AppDetailFragment and, when the layout has a related-apps host, a RelateAppFragment, both given
 * the same App. The activity is that fragment's listener, so tapping a related app calls load
 * again and replaces both panes.
 */
package com.mivavan.store.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.mivavan.common.asyncTask.BaseTask;
import com.mivavan.secretbox.R;
import com.mivavan.store.IOnAppListener;
import com.mivavan.store.StoreClient;
import com.mivavan.store.cache.CacheDb;
import com.mivavan.store.model.App;

public class StoreAppDetailActivity extends FragmentActivity implements IOnAppListener {
    private App mApp;
    private boolean mIsSingle;

    private static final String APP_ID = "APP_ID";

    /**
     * Only the id travels in the intent, and the receiving side reads the full App back from
     * CacheDb, so the app must already be cached.
     */
    public static void showAppDetail(Context context, App app) {
        Intent intent = new Intent(context, StoreAppDetailActivity.class);
        intent.putExtra(APP_ID, app.id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is the fallback when the extra is absent.
        mApp = CacheDb.getInstance(this).getApp(getIntent().getIntExtra(APP_ID, -1));
        if (mApp == null) finish();

        new BaseTask.SimpleTask<Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Any failure of the visit report is caught and ignored, so it never affects
                    // the screen.
                    StoreClient.submitAppEntered(getPackageName(), mApp.pkg);
                } catch (Throwable t) {
                }
                return null;
            }
        }.execute();

        setContentView(R.layout.activity_store_app_details);

        load(mApp);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent whose id isn't in the cache leaves the current app on screen.
        App app = CacheDb.getInstance(this).getApp(intent.getIntExtra(APP_ID, -1));
        if (app != null) {
            mApp = app;
            load(mApp);
        }
    }

    @Override
    public void load(App app) {
        // Single-pane layout when there is no host for the related apps
        if (findViewById(R.id.layout_related_app_host) == null) {
            // mIsSingle is assigned only here and only ever becomes true, so a layout without the
            // related host stays in single-pane mode.
            mIsSingle = findViewById(R.id.layout_related_app_host) == null;
        }
        Bundle data = new Bundle();
        data.putParcelable(App.APP, app);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        AppDetailFragment detailFragment = new AppDetailFragment();
        detailFragment.setArguments(data);
        ft.replace(R.id.layout_app_detail_host, detailFragment);

        if (!mIsSingle) {
            RelateAppFragment relatedFragment = new RelateAppFragment();
            relatedFragment.setArguments(data);
            relatedFragment.setListener(this);
            ft.replace(R.id.layout_related_app_host, relatedFragment);
        }

        ft.commit();
    }
}
