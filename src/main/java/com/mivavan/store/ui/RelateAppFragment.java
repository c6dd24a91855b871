/*
 * Shows apps related to the App passed in the fragment arguments, split into three tabbed lists:
 * apps, plugins and themes. After the activity is created, loadRelate fills the lists from the
 * local cache first. It then asks StoreFetcher for fresh data and repopulates on a non-empty
 * result. load sorts each batch into the three lists by type and resets to the app tab, while show
 * swaps the ListView adapter and the tab backgrounds for the chosen tab. Tapping a row hands its
 * App to the listener given to setListener.
 */
package com.mivavan.store.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivavan.common.asyncTask.TaskCallBack;
import com.mivavan.secretbox.R;
import com.mivavan.store.IOnAppListener;
import com.mivavan.store.StoreFetcher;
import com.mivavan.store.cache.CacheDb;
import com.mivavan.store.model.App;

import java.util.ArrayList;

public class RelateAppFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private App mApp;
    /**
     * Starts at -1 so that the first call to show rebuilds the list, whichever mode is asked for.
     */
    private int mCurrentMode = -1;
    /**
     * Mode values only need to be distinct from each other and from -1.
     */
    private static final int MODE_APP = 0x65, MODE_PLUGIN = 0x66, MODE_THEME = 0x67;
    private ListView mRelateList;
    /**
     * mProgress and mEmpty take turns as the list's empty view, so whichever is set appears only
     * when the current list has no rows.
     */
    private View mProgress, mEmpty, mAppBtn, mPluginBtn, mThemeBtn;
    /**
     * One list per tab; load clears and refills all three, and show wraps the chosen one in a new
     * AppAdapter.
     */
    private ArrayList<App> mApps = new ArrayList<App>(), mPlugins = new ArrayList<App>(), mThemes = new ArrayList<App>();
    private IOnAppListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_store_related_app, null);
        mRelateList = (ListView) root.findViewById(R.id.list_relate);
        mProgress = root.findViewById(R.id.progress_loading);
        mEmpty = root.findViewById(R.id.list_empty);
        mAppBtn = root.findViewById(R.id.btn_app);
        mPluginBtn = root.findViewById(R.id.btn_plugin);
        mThemeBtn = root.findViewById(R.id.btn_theme);
        mAppBtn.setOnClickListener(this);
        mPluginBtn.setOnClickListener(this);
        mThemeBtn.setOnClickListener(this);

        // Both start hidden; loadRelate and its callback decide which one serves as the empty
        // view.
        mProgress.setVisibility(View.GONE);
        mEmpty.setVisibility(View.GONE);

        mRelateList.setOnItemClickListener(this);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The App comes only from the arguments, so with no arguments or no App entry nothing
        // loads and the tabs stay empty.
        Bundle data = getArguments();
        if (data != null) {
            mApp = data.getParcelable(App.APP);
        }
        if (mApp != null) {
            loadRelate();
        }
    }

    public void setListener(IOnAppListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == mAppBtn) {
            show(MODE_APP, false);
        } else if (v == mPluginBtn) {
            show(MODE_PLUGIN, false);
        } else if (v == mThemeBtn) {
            show(MODE_THEME, false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> list, View item, int pos, long id) {
        // The cast relies on every adapter set by show holding App objects.
        App app = (App) list.getItemAtPosition(pos);
        if (mListener != null) {
            // In StoreAppDetailActivity this listener is the activity itself, which reloads both
            // panes for the tapped app.
            mListener.load(app);
        }
    }

    private void loadRelate() {
        mEmpty.setVisibility(View.GONE);
        // While the fetch runs, the progress view is the empty view, so it shows only if the
        // cached data gives no rows for the app tab.
        mRelateList.setEmptyView(mProgress);
        // Cached related apps are shown at once, so the list isn't blank during the network fetch.
        load(CacheDb.getInstance(getActivity()).getRelated(mApp));
        //ok lets update
        TaskCallBack.SimpleTaskCallback<ArrayList<App>> callback = new TaskCallBack.SimpleTaskCallback<ArrayList<App>>() {
            @Override
            public void onSuccess(ArrayList<App> result) {
                mProgress.setVisibility(View.GONE);
                mRelateList.setEmptyView(mEmpty);
                // A result that arrives after the fragment is detached is ignored, since
                // getActivity would then be null inside show. An empty result also leaves the
                // cached lists on screen.
                if (RelateAppFragment.this.isAdded()) {
                    if (result.size() > 0) {
                        load(result);
                    }
                }
            }

            @Override
            public void onFail(Throwable exception) {
                mProgress.setVisibility(View.GONE);
                // On failure the cached lists stay as they were; only the empty view changes.
                mRelateList.setEmptyView(mEmpty);
                exception.printStackTrace();
            }
        };
        // The stored update time for this app's related list goes to the fetch together with the
        // callback.
        long lastUpdate = CacheDb.getInstance(getActivity()).getLastRelateUpdate(mApp);
        StoreFetcher.fetchRelate(getActivity(), mApp, lastUpdate, callback);

    }

    /**
     * Types outside the four cases fall through the switch and are dropped. For example, one main
     * app, one secondary app and one plugin give apps=2, plugins=1, themes=0.
     */
    private void load(ArrayList<App> apps) {
        mApps.clear();
        mPlugins.clear();
        mThemes.clear();
        for (App app : apps) {
            switch (app.type) {
                case App.TYPE_MAIN_APP:
                case App.TYPE_SECONDARY_APP:
                    mApps.add(app);
                    break;
                case App.TYPE_PLUGIN:
                    mPlugins.add(app);
                    break;
                case App.TYPE_THEME:
                    mThemes.add(app);
                    break;
            }
        }
        // force=true rebuilds the adapter even if the app tab is already current, because the
        // lists' contents have changed.
        show(MODE_APP, true);
    }

    private void show(int mode, boolean force) {
        // Clicking the active tab again does nothing; a new adapter is built only on a tab change
        // or a forced refresh.
        if (mCurrentMode != mode || force) {
            mCurrentMode = mode;
            // All three tabs are reset first so that only the chosen one ends up with the selected
            // background.
            mAppBtn.setBackgroundResource(R.drawable.tab_bg_normal);
            mPluginBtn.setBackgroundResource(R.drawable.tab_bg_normal);
            mThemeBtn.setBackgroundResource(R.drawable.tab_bg_normal);
            switch (mCurrentMode) {
                case MODE_APP:
                    mRelateList.setAdapter(new AppAdapter(mRelateList, getActivity(), mApps));
                    mAppBtn.setBackgroundResource(R.drawable.tab_bg_selected);
                    break;
                case MODE_PLUGIN:
                    mRelateList.setAdapter(new AppAdapter(mRelateList, getActivity(), mPlugins));
                    mPluginBtn.setBackgroundResource(R.drawable.tab_bg_selected);
                    break;
                case MODE_THEME:
                    mRelateList.setAdapter(new AppAdapter(mRelateList, getActivity(), mThemes));
                    mThemeBtn.setBackgroundResource(R.drawable.tab_bg_selected);
                    break;
            }
        }
    }
}
