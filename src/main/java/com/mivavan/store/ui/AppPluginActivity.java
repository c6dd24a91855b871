/*
 * Lists the store entries fetched for one package in a grid, and on tap opens either the market
 * page or the system app-details screen. The package name travels in the launching intent under
 * PKG, and onCreate passes it to StoreFetcher through loadApp. While the fetch runs, the progress
 * view stands in as the grid's empty view. When the fetch ends, with or without success, the real
 * empty view takes its place, and on success a new AppSimpleUIAdapter fills the grid.
 */
package com.mivavan.store.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mivavan.common.asyncTask.TaskCallBack;
import com.mivavan.common.utils.Intents;
import com.mivavan.secretbox.R;
import com.mivavan.store.StoreFetcher;
import com.mivavan.store.model.App;

import java.util.ArrayList;

public class AppPluginActivity extends Activity implements AdapterView.OnItemClickListener {

    
    private GridView mAppGrid;
    private View mProgress;
    private View mEmpty;
    protected static final String PKG = "PKG";
    private String mAppPkg;

    public static void showPlugins(Context caller) {
        showPlugins(caller, null);
    }
    
    /**
     * A null or empty pkg falls back to the caller's own package name, so the PKG extra is always
     * set.
     */
    public static void showPlugins(Context caller, String pkg) {
        Intent intent = new Intent(caller, AppPluginActivity.class);
        if (!TextUtils.isEmpty(pkg)) {
            intent.putExtra(PKG, pkg);
        }else {
            intent.putExtra(PKG, caller.getPackageName());
        }
        caller.startActivity(intent);
        
    }
    
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_app_plugins);
        this.mProgress = findViewById(R.id.progress_loading);
        this.mEmpty = findViewById(R.id.list_empty);
        this.mAppGrid = (GridView) findViewById(R.id.grid_extension);
        mAppGrid.setOnItemClickListener(this);
        
        this.mAppPkg  = getIntent().getStringExtra(PKG);
        loadApp();
    }

    private void loadApp() {
        // Hides the empty message so that, before any adapter is set, only the progress view can
        // show.
        this.mEmpty.setVisibility(View.GONE);
        this.mAppGrid.setEmptyView(this.mProgress);
        TaskCallBack.SimpleTaskCallback<ArrayList<App>> callback = new TaskCallBack.SimpleTaskCallback<ArrayList<App>>() {

            
            public void onSuccess(ArrayList<App> result) {
                AppPluginActivity.this.mProgress.setVisibility(View.GONE);
                // From here on an empty result list shows the empty message instead of the
                // progress indicator.
                AppPluginActivity.this.mAppGrid.setEmptyView(mEmpty);
                load(result);
                
            }

            
            public void onFail(Throwable exception) {
                AppPluginActivity.this.mProgress.setVisibility(View.GONE);
                AppPluginActivity.this.mAppGrid.setEmptyView(mEmpty);
                exception.printStackTrace();
                
            }
        };
        StoreFetcher.fetchAppPlugin(this, mAppPkg, callback);
    }



    
    public void onItemClick(AdapterView<?> view, View item, int pos, long id) {
      
        App app = (App) view.getItemAtPosition(pos);
        // Entries that are not installed or can be updated go to the market; an installed entry
        // opens its system details page.
        switch (app.installStatus) {
            case App.NOT_INSTALL:
            case App.UPDATED:
                Intents.startMarketAppActivity(this, app.pkg);
                break;
            case App.INSTALLED:
                Intents.showPackageDetail(this, app.pkg);
                break;
        }
    }

    private void load(ArrayList<App> apps) {
        this.mAppGrid.setAdapter(new AppSimpleUIAdapter(this.mAppGrid, this, apps));
        
    }
}
