/*
 * Starts asynchronous store requests through StoreClient and hands the results to the caller's
 * callback. fetchAll and fetchRelate merge a non-empty server reply into CacheDb and then return
 * the cached view rather than the raw reply. fetchRelatedApps, and so fetchAppTheme and
 * fetchAppPlugin, return the server list without touching the cache. Each fetch task reads the
 * store source from the store_app_source integer resource and calls getStatus on every app it
 * returns. On a non-OK result it calls fail with the server message and returns null.
 */
package com.mivavan.store;

import android.content.Context;

import com.mivavan.common.asyncTask.BaseTask;
import com.mivavan.common.asyncTask.TaskCallBack;
import com.mivavan.secretbox.R;
import com.mivavan.store.cache.CacheDb;
import com.mivavan.store.model.App;
import com.mivavan.store.model.StoreResult;

import java.util.ArrayList;

public class StoreFetcher {
    /**
     * Fire-and-forget: no callback is attached, so the caller never sees the outcome of the
     * report.
     */
    public static void submitAppEntered(final Context context, final String pkg) {
        new BaseTask.SimpleTask<Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
            	StoreClient.submitAppEntered(context.getPackageName(), pkg);
                return null;
            }
        }.execute();
    }

    public static void fetchAll(final Context context, final long lastUpdate, TaskCallBack.SimpleTaskCallback<ArrayList<App>> callback) {
    	new BaseTask.SimpleTask<Long, ArrayList<App>>(){
			@Override
			protected ArrayList<App> doInBackground(Long... params) {
				int store = context.getResources().getInteger(R.integer.store_app_source);
				// params[0] is the lastUpdate value passed to execute below.
				StoreResult result = StoreClient.getApps(context.getPackageName(), params[0], false, 0, store);
				ArrayList<App> apps = null;
				if(result.error == StoreResult.ERROR_OK){
					// When the server sends apps they are upserted, and the full cached list of
					// non-inactive main apps is returned; an empty reply returns that empty list,
					// not the cache.
					if (result.apps.size() > 0){
						CacheDb.getInstance(context).insertApps(result.apps);
						apps = CacheDb.getInstance(context).getAllMainApps();
					} else {
						apps = result.apps;
					}
					
					for (App app : apps){
						app.getStatus(context);
					}
				} else {
					fail(result.message);
				}
				return apps;
			}
    		
    	}.setCallback(callback).execute(lastUpdate);
    }

    public static void fetchRelate(final Context context,
                            final App app,
                            final long lastUpdate,
                            TaskCallBack.SimpleTaskCallback<ArrayList<App>> callback) {
    	new BaseTask.SimpleTask<Long, ArrayList<App>>(){
			@Override
			protected ArrayList<App> doInBackground(Long... params) {
				int store = context.getResources().getInteger(R.integer.store_app_source);
				// The filter argument is 0 here, unlike fetchRelatedApps, which passes the
				// caller's filter.
				StoreResult result = StoreClient.getRelatedApps(context.getPackageName(), app.pkg, false, params[0], 0, store);
				ArrayList<App> relatedApps = null;
				if (result.error == StoreResult.ERROR_OK){
					// Relations are stored under app's id, and the list returned is every
					// non-inactive app related to it in the cache, not just the newly received
					// ones.
					if (result.apps.size() > 0){
						CacheDb.getInstance(context).insertRelations(app, result.apps);
						relatedApps = CacheDb.getInstance(context).getRelated(app);
					} else {
						relatedApps = result.apps;
					}
					for (App ra : relatedApps){
						ra.getStatus(context);
					}
				} else {
					fail(result.message);
				}
				return relatedApps;
			}
    	}.setCallback(callback).execute(lastUpdate);
    }

    public static void fetchAppTheme(Context context, final String appPkg, TaskCallBack.SimpleTaskCallback<ArrayList<App>> callback){
        // Asks only for changes newer than the latest update time cached among theme apps related
        // to appPkg; this is 0 when none are cached.
        long lastTimeUpdate = CacheDb.getInstance(context).getLastRelateUpdate(appPkg, App.TYPE_THEME);
        fetchRelatedApps(context, appPkg, callback, lastTimeUpdate, App.TYPE_THEME, App.STATUS_ACTIVE);
    }
    
    public static void fetchAppPlugin(Context context, final String appPkg, TaskCallBack.SimpleTaskCallback<ArrayList<App>> callback) {
        long lastTimeUpdate = CacheDb.getInstance(context).getLastRelateUpdate(appPkg, App.TYPE_PLUGIN);
        fetchRelatedApps(context, appPkg, callback, lastTimeUpdate, App.TYPE_PLUGIN, App.STATUS_ACTIVE);
    }

    public static void fetchRelatedApps(final Context context,
								 final String appPkg,
								 TaskCallBack.SimpleTaskCallback<ArrayList<App>> callback,
								 final long lastTimeUpdate,
								 final int appFilter,
								 final int appStatus){
    	new BaseTask.SimpleTask<Long, ArrayList<App>>(){
			@Override
			protected ArrayList<App> doInBackground(Long... params) {
				int store = context.getResources().getInteger(R.integer.store_app_source);
				// lastTimeUpdate is captured from the enclosing call, so the task is started with
				// execute() and no task parameters.
				StoreResult result = StoreClient.getRelatedApps(context.getPackageName(), appPkg, false, lastTimeUpdate, appFilter, store);
				ArrayList<App> filteredApps = null;
				if (result.error == StoreResult.ERROR_OK){
					for(App tmp : result.apps){
						tmp.getStatus(context);
					}
					filteredApps = result.apps;
				} else {
					fail(result.message);
				}
				return filteredApps;
			}
    		
    	}.setCallback(callback).execute();
    }
}
