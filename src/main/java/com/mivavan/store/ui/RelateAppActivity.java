/*
 * Opens the related-apps screen for one app, which the intent identifies only by its id. onCreate
 * reloads the full App from CacheDb, passes it as a Parcelable to a RelateAppFragment placed in
 * the host layout, and registers itself as that fragment's listener. When the fragment reports a
 * chosen app through load, this screen closes and that app's detail screen opens.
 */
package com.mivavan.store.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.mivavan.secretbox.R;
import com.mivavan.store.IOnAppListener;
import com.mivavan.store.cache.CacheDb;
import com.mivavan.store.model.App;

public class RelateAppActivity extends FragmentActivity implements IOnAppListener {

    private static final String APP_ID = "APP_ID";
    private App mApp;

    public static void showRelatedApp(Context context, App app) {
        Intent intent = new Intent(context, RelateAppActivity.class);
        // Only the id is sent, so the receiving screen depends on CacheDb holding this app.
        intent.putExtra(APP_ID, app.id);
        context.startActivity(intent);
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1 as the id to look up.
        this.mApp = CacheDb.getInstance(this).getApp(getIntent().getIntExtra(APP_ID, -1));
      
        if (this.mApp == null) {
            finish();
        }
        setContentView(R.layout.activity_store_related_app);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        RelateAppFragment fragment = new RelateAppFragment();
        Bundle data = new Bundle();
        data.putParcelable(App.APP, this.mApp);
        fragment.setArguments(data);
        fragment.setListener(this);
        ft.replace(R.id.layout_related_app_host, fragment);
        ft.commit();
    }

    
    public void load(App app) {
        // Closes this screen before opening the details, so going back skips the related list.
        finish();
        StoreAppDetailActivity.showAppDetail(this, app); 
    }

}
