/*
 * Shows the user's installed themes and a store catalogue in one grid, with two tab buttons to
 * switch between them. In installed mode a background task loads the theme list from the
 * subclass's ThemeManager, sorts it and groups it into one cell per package. Tapping a cell opens
 * ThemeSelectorDialog, and long-pressing slides in an action panel for that cell. In store mode a
 * kept adapter fetches the apps and fills in thumbnails as they arrive, caching them in
 * mStoreThumbMap. Callbacks check the shared mCurrentMode when they report, so they leave the grid
 * alone while the other tab shows.
 */
package com.mivavan.store.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavan.common.asyncTask.BaseTask.SimpleTask;
import com.mivavan.common.asyncTask.TaskCallBack;
import com.mivavan.common.asyncTask.TaskCallBack.SimpleTaskCallback;
import com.mivavan.common.dialog.DialogUtil;
import com.mivavan.common.theme.OnThemeChangeListener;
import com.mivavan.common.theme.ThemeFactory;
import com.mivavan.common.theme.ThemeManager;
import com.mivavan.common.theme.model.ThemeInfo;
import com.mivavan.common.utils.Intents;
import com.mivavan.common.utils.LocaleUtil;
import com.mivavan.secretbox.R;
import com.mivavan.store.ImageFetcher;
import com.mivavan.store.ImageFetcher.AppBitmapPair;
import com.mivavan.store.ImageFetcher.KIND;
import com.mivavan.store.StoreFetcher;
import com.mivavan.store.ThemeInfoSorter;
import com.mivavan.store.model.App;
import com.mivavan.store.model.ThemePackage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public abstract class ThemeManagerActivity extends Activity implements OnClickListener, OnItemClickListener, OnItemLongClickListener,
        OnThemeChangeListener {
    /**
     * Tab modes. mCurrentMode starts at -1, which matches neither, so the first changeMode call in
     * onCreate always runs its branch.
     */
    private static final int MODE_INSTALLED = 1001;
    private static final int MODE_GET_MORE = 1002;
    private GridView mThemeGrid;
    private View mInstalledBtn;
    private View mGetMoreBtn;

    private ThemeAdapter mThemeAdapter;
    private ThemeStoreAdapter mStoreAdapter;

    private Bitmap mDefaultPreview;

    /**
     * Grid position of the installed cell whose action panel is open, or -1 for none. getView
     * reads it so that recycled cells show the right face.
     */
    private int mShowingIndex = -1;
    private int mCurrentMode = -1;

    /**
     * Store thumbnails keyed by App. The screenshot fetcher's reports fill it and getPreview(App)
     * reads it.
     */
    private HashMap<App, Bitmap> mStoreThumbMap = new HashMap<App, Bitmap>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate and before inflation so that the layout
        // picks up strings in the chosen language.
        LocaleUtil.setLocale(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_manager);
        mThemeGrid = (GridView) findViewById(R.id.grid_themes);
        mThemeGrid.setOnItemClickListener(this);
        mThemeGrid.setOnItemLongClickListener(this);
        // The loading layout shows whenever the grid's current adapter is empty, so it covers
        // either list while it loads.
        mThemeGrid.setEmptyView(findViewById(R.id.layout_loading));
        
        mGetMoreBtn = findViewById(R.id.btn_get_more);
        mGetMoreBtn.setOnClickListener(this);
        mInstalledBtn = findViewById(R.id.btn_installed);
        mInstalledBtn.setOnClickListener(this);
        
        // Placeholder shown in store cells until their screenshot arrives.
        mDefaultPreview = BitmapFactory.decodeResource(getResources(), R.drawable.preview_loading);
        
        changeMode(MODE_INSTALLED);
    }

    private void loadThemes() {
        // After a reload, old positions could point at other packages, so any open action panel is
        // forgotten.
        mShowingIndex = -1;
        SimpleTaskCallback<ArrayList<ThemeInfo>> callback = new SimpleTaskCallback<ArrayList<ThemeInfo>>() {

            @Override
            public void onSuccess(ArrayList<ThemeInfo> result) {
                // If the user has switched to the store tab before the list arrives, the result is
                // dropped so that it doesn't replace the store adapter in the grid.
                if(mCurrentMode == MODE_INSTALLED){
                    Collections.sort(result, new ThemeInfoSorter());
                    mThemeAdapter = new ThemeAdapter(buildThemePackages(result));
                    mThemeGrid.setAdapter(mThemeAdapter);
                }
                
            }

            @Override
            public void onFail(Throwable e) {
                if(mCurrentMode == MODE_INSTALLED)
                    DialogUtil.showError(ThemeManagerActivity.this, e.getMessage());
            }
        };
        
        new SimpleTask<Void, ArrayList<ThemeInfo>>() {

            @Override
            protected ArrayList<ThemeInfo> doInBackground(Void... params) {
                ArrayList<ThemeInfo> result = null;
                // Any exception from the theme manager is handed to fail, and null is returned as
                // the result.
                try {
                    result = getThemeManager().getThemeList();
                } catch (Exception e) {
                    fail(e);
                }
                return result;
            }
        }.setCallback(callback).execute();
    }

    /**
     * The store adapter is created once and kept, so switching tabs back does not fetch the store
     * again (loadStore skips while a load runs or after a successful one).
     */
    private void loadGetMore(){
        if(mStoreAdapter == null) mStoreAdapter = new ThemeStoreAdapter();
        mThemeGrid.setAdapter(mStoreAdapter);
        mStoreAdapter.loadStore();
        
    }
    
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_get_more){
            changeMode(MODE_GET_MORE);
        }else if(v.getId() == R.id.btn_installed){
            changeMode(MODE_INSTALLED);
        }        
    }
    
    private void changeMode(int mode){
        // Tapping the tab that is already selected does nothing, so repeated taps don't reload a
        // list.
        if(mCurrentMode != mode){
            if(mode == MODE_GET_MORE){
                mInstalledBtn.setBackgroundResource(R.drawable.tab_bg_normal);
                mGetMoreBtn.setBackgroundResource(R.drawable.tab_bg_selected);
                loadGetMore();
            }else{
                mInstalledBtn.setBackgroundResource(R.drawable.tab_bg_selected);
                mGetMoreBtn.setBackgroundResource(R.drawable.tab_bg_normal);
                loadThemes();
            }
            mCurrentMode = mode;
            
            // Padding is set again after the background swap, because setting a background
            // resource can replace a view's padding with the drawable's own. If one_dp is 3 px,
            // each side gets 20 × 3 = 60 px.
            int padding = 20*getResources().getDimensionPixelSize(R.dimen.one_dp);
            mInstalledBtn.setPadding(padding, 0, padding, 0);
            mGetMoreBtn.setPadding(padding, 0, padding, 0);
        }
        
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(mCurrentMode == MODE_INSTALLED){
            // Taps that resolve to no item are ignored.
            if (position != AbsListView.INVALID_POSITION && id != AbsListView.INVALID_ROW_ID) {
                ThemePackage info = (ThemePackage) parent.getItemAtPosition(position);
                showPackageThemes(info);
            }
        }else{
            // In store mode a tap opens the market page for that app and closes this screen.
            App app = (App) parent.getItemAtPosition(position);
            app.launchMarket(this);
            finish();
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so no click follows it in store mode or on the
        // cell whose panel is already open.
        if(mCurrentMode != MODE_INSTALLED || mShowingIndex == position) return true;
        if (position == AbsListView.INVALID_POSITION || id == AbsListView.INVALID_ROW_ID) {
            return false;
        }
        // Only the previous panel's on-screen view is animated closed. If it has scrolled away,
        // getView hides it the next time that position is drawn, because mShowingIndex changes
        // below. getChildAt takes an index counted from the first visible position: with panel
        // index 7 and first visible 4, the child is 3.
        if (mShowingIndex != -1) {
            int first = mThemeGrid.getFirstVisiblePosition();
            int last = mThemeGrid.getLastVisiblePosition();
            if (mShowingIndex >= first && mShowingIndex <= last) {
                ThemeItemHolder childHolder = (ThemeItemHolder) mThemeGrid.getChildAt(mShowingIndex - first).getTag();
                childHolder.hideControl(this, true);
            }
        }

        ThemeItemHolder holder = (ThemeItemHolder) view.getTag();
        holder.showControl(this, true);
        mShowingIndex = position;
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning activity triggers a reload, whatever the request or result code.
        loadThemes();
    }

    /**
     * Groups themes by packageName into ThemePackage entries, keeping the order in which each
     * package first appears in the sorted input. Name, version, new flag and a default prototype
     * come from the package's first theme. A theme marked inUse marks its package as in use and
     * replaces the prototype with its own. For example, A1(a), B1(b), A2(a, in use) gives [a with
     * A1 and A2, prototype from A2, in use] and [b with B1].
     */
    private ArrayList<ThemePackage> buildThemePackages(ArrayList<ThemeInfo> input) {
        HashMap<String, ThemePackage> map = new HashMap<String, ThemePackage>();
        ArrayList<ThemePackage> result = new ArrayList<ThemePackage>();

        ThemePackage pkg;
        for (ThemeInfo info : input) {
            pkg = map.get(info.packageName);
            if (pkg == null) {
                pkg = new ThemePackage();
                pkg.name = info.themePackageName;
                pkg.pkg = info.packageName;
                pkg.version = info.version;
                pkg.supportedVersion = info.supportedVersion;
                pkg.isNew = info.isNew;
                pkg.prototype = ThemeFactory.getPrototype(this, info.packageName, info.prototype);
                result.add(pkg);
                map.put(pkg.pkg, pkg);
            }
            if (info.inUse) {
                pkg.inUse = true;
                pkg.prototype = ThemeFactory.getPrototype(this, info.packageName, info.prototype);
            }
            pkg.themes.add(info);
        }
        return result;
    }

    private void showPackageThemes(ThemePackage themePackage) {
        ThemeSelectorDialog.showThemes(this, themePackage, this);
    }

    /**
     * Subclasses supply the manager whose theme list is shown. It is called from the task's
     * doInBackground in loadThemes.
     */
    protected abstract ThemeManager getThemeManager();
    
    /**
     * Installed-mode adapter with one cell per ThemePackage. Each cell view holds its
     * ThemeItemHolder in its tag.
     */
    private class ThemeAdapter extends ArrayAdapter<ThemePackage>{

        public ThemeAdapter(ArrayList<ThemePackage> themes) {
            super(ThemeManagerActivity.this, 0, themes);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ThemeItemHolder holder;
            if (convertView == null) {
                FrameLayout view = (FrameLayout) getLayoutInflater().inflate(R.layout.grid_item_theme, null);
                holder = new ThemeItemHolder();
                // The item layout's first child is the preview face and its second is the action
                // panel. showControl and hideControl swap these two.
                holder.preview = view.getChildAt(0);
                holder.control = view.getChildAt(1);
                holder.image = (ImageView) view.findViewById(R.id.image_theme_preview);
                holder.name = (TextView) view.findViewById(R.id.text_theme_name);
                holder.inUse = (TextView) view.findViewById(R.id.text_theme_in_use);
                holder.btn_active = view.findViewById(R.id.btn_active_theme);
                holder.btn_remove = view.findViewById(R.id.btn_remove_theme);
                // One holder listens to all three buttons and tells them apart in its onClick.
                holder.btn_active.setOnClickListener(holder);
                holder.btn_remove.setOnClickListener(holder);
                view.findViewById(R.id.btn_hide_control).setOnClickListener(holder);
                
                
                
                convertView = view;
                convertView.setTag(holder);
            } else {
                holder = (ThemeItemHolder) convertView.getTag();
            }

            ThemePackage info = getItem(position);
            
            // The activate button is hidden for the package in use, and the remove button is
            // hidden for themes in this app's own package.
            holder.btn_active.setEnabled(!info.inUse);
            holder.btn_active.setVisibility( info.inUse ? View.GONE: View.VISIBLE);
            holder.btn_remove.setVisibility(info.pkg.equals(getContext().getPackageName())? View.GONE: View.VISIBLE);
            
            holder.image.setImageDrawable(info.prototype);
            // The label adds the number of themes, e.g. "Dark (3)".
            holder.name.setText(info.name + " (" + info.themes.size() + ")");

            // An in-use ribbon takes priority over a new one. With neither, the view is INVISIBLE,
            // which keeps its space.
            if (info.inUse) {
                holder.inUse.setVisibility(View.VISIBLE);
                holder.inUse.setBackgroundResource(R.drawable.ribbon_blue);
                holder.inUse.setText(R.string.in_use);
            } else {
                if(info.isNew){
                    holder.inUse.setVisibility(View.VISIBLE);
                    holder.inUse.setBackgroundResource(R.drawable.ribbon_red);
                    holder.inUse.setText(R.string.NEW);
                }else{
                    holder.inUse.setVisibility(View.INVISIBLE);
                }
            }
            
            // A recycled view may still show another position's panel, so every bind sets the
            // state from mShowingIndex, without animation.
            if(mShowingIndex == position)
                holder.showControl(getContext(), false);
            else
                holder.hideControl(getContext(), false);
            // The holder keeps the bound package so that its buttons act on this cell's current
            // package after recycling.
            holder.themePackage = info;
            
            return convertView;
        }

    }

    private class ThemeItemHolder implements OnClickListener {
        View preview;
        View control;
        ImageView image;
        TextView name;
        TextView inUse;
        View btn_remove;
        View btn_active;

        ThemePackage themePackage;

        /**
         * The panel becomes visible at once, and the slide animations play over that final state.
         */
        private void showControl(Context context, boolean animation) {
            preview.setVisibility(View.INVISIBLE);
            control.setVisibility(View.VISIBLE);
            if (animation) {
                control.startAnimation(AnimationUtils.loadAnimation(context, com.mivavan.common.R.anim.anim_show_from_left));
                preview.startAnimation(AnimationUtils.loadAnimation(context, com.mivavan.common.R.anim.anim_hide_from_left));
            }

        }

        /**
         * With animation, visibility changes only when the hide animation ends, so the panel stays
         * drawn while it slides out.
         */
        private void hideControl(Context context, boolean animation) {
            if (animation) {
                Animation animShow, animHide;
                animShow = AnimationUtils.loadAnimation(context, com.mivavan.common.R.anim.anim_show_from_right);
                animHide = AnimationUtils.loadAnimation(context, com.mivavan.common.R.anim.anim_hide_from_right);
                animHide.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) { }

                    @Override
                    public void onAnimationRepeat(Animation animation) { }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        preview.setVisibility(View.VISIBLE);
                        control.setVisibility(View.GONE);
                    }
                });

                control.startAnimation(animHide);
                preview.startAnimation(animShow);
            } else {
                preview.setVisibility(View.VISIBLE);
                control.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (v == btn_active) {
                showPackageThemes(themePackage);
            } else if (v == btn_remove) {
                finish();
                Intents.showPackageDetail(ThemeManagerActivity.this, themePackage.pkg);
            } else if (v.getId() == R.id.btn_hide_control) {
                hideControl(ThemeManagerActivity.this, true);
                // Clearing the index tells getView and the next long press that no panel is open.
                mShowingIndex = -1;
            }
        }

    }
    
    /**
     * Store cells reuse the theme cell layout but keep references only to the image, name and
     * ribbon views.
     */
    private static class StoreItemHolder{
         ImageView image;
         TextView name;
         TextView inUse;
    }
    
    private class ThemeStoreAdapter extends ArrayAdapter<App>{
        /**
         * Set to true when a load starts rather than when it finishes, which blocks overlapping
         * loads.
         */
        private boolean mIsLoaded = false;
        
        public ThemeStoreAdapter() {
            super(ThemeManagerActivity.this, 0, new ArrayList<App>());
        }
        
        /**
         * Does nothing while a load runs or after a successful one. A failed load sets mIsLoaded
         * back to false, so the next call tries again.
         */
        public void loadStore(){
            if(!mIsLoaded){
                mIsLoaded = true;
                TaskCallBack.SimpleTaskCallback<ArrayList<App>> callback = new SimpleTaskCallback<ArrayList<App>>() {
                    
                    @Override
                    public void onSuccess(ArrayList<App> result) {
                        for(App app: result){
                            add(app);
                        }
                        // Items are added first so that getPosition can find each app when its
                        // screenshot reports in.
                        getPreview(result);
                        
                    }
                    
                    @Override
                    public void onFail(Throwable e) {
                        // Reset so that leaving this tab and coming back retries the fetch.
                        mIsLoaded = false;
                        DialogUtil.showToast(getContext(), e.getMessage());
                    }
                };
                StoreFetcher.fetchAppTheme(getContext(), getContext().getPackageName(), callback);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StoreItemHolder holder;
            if(convertView == null){
                FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(R.layout.grid_item_theme, null);
                holder = new StoreItemHolder();
                holder.image = (ImageView) layout.findViewById(R.id.image_theme_preview);
                holder.name = (TextView) layout.findViewById(R.id.text_theme_name);
                holder.inUse = (TextView) layout.findViewById(R.id.text_theme_in_use);
                
                convertView = layout;
                convertView.setTag(holder);
            }else{
                holder = (StoreItemHolder) convertView.getTag();
            }
            
            App item = getItem(position);
            holder.name.setText(item.name);
            // Shows the cached screenshot, or the loading placeholder if none has arrived yet.
            holder.image.setImageBitmap(getPreview(item));
            // ribbon: an updated, installed or new theme is marked
            if(item.status == App.STATUS_NEW || item.installStatus == App.UPDATED || item.installStatus == App.INSTALLED){
                holder.inUse.setVisibility(View.VISIBLE);
                // The order is updated, then installed, then new. For example, an installed app
                // that is also new gets the blue "installed" ribbon.
                if(item.installStatus == App.UPDATED){
                    holder.inUse.setBackgroundResource(R.drawable.ribbon_red);
                    holder.inUse.setText(R.string.updated);
                }else if(item.installStatus == App.INSTALLED){
                    holder.inUse.setBackgroundResource(R.drawable.ribbon_blue);
                    holder.inUse.setText(R.string.installed);
                }else if(item.status == App.STATUS_NEW){
                    holder.inUse.setBackgroundResource(R.drawable.ribbon_red);
                    holder.inUse.setText("NEW");
                }
            }else{
                holder.inUse.setVisibility(View.GONE);              
            }
            return convertView;
        }
        
        /**
         * Starts two fetchers over the same list, and only the screenshot fetcher has a callback.
         * Each report it sends is cached and, if the cell is on screen, drawn straight into that
         * cell without rebinding the grid.
         */
        void getPreview(ArrayList<App> apps) {
            new ImageFetcher(getContext()).execute(apps);
            ImageFetcher asyncPreview = new ImageFetcher(getContext(), KIND.SCREENSHOT);
            asyncPreview.setCallback(new TaskCallBack<AppBitmapPair, Void>() {

                @Override
                public void onSuccess(Void result) {
                }

                @Override
                public void onReport(AppBitmapPair report) {
                    mStoreThumbMap.put(report.getName(), report.getValue());
                    // The grid may be holding the installed adapter, whose children carry a
                    // different holder type, so visible cells are touched only in store mode.
                    if(mCurrentMode == MODE_GET_MORE){
                        int first = mThemeGrid.getFirstVisiblePosition();
                        int last = mThemeGrid.getLastVisiblePosition();
                        // getPosition returns -1 for an app that isn't in the adapter, which is
                        // below first, so that report is skipped.
                        int position = getPosition(report.getName());
                        if (position >= first && position <= last) {
                            StoreItemHolder childHolder = (StoreItemHolder) mThemeGrid.getChildAt(position - first).getTag();
                            childHolder.image.setImageBitmap(report.getValue());
                        }
                    }
                    

                }

                @Override
                public void onFail(Throwable e) {}
            });
            asyncPreview.execute(apps);
        }

        Bitmap getPreview(App item) {
            // Looks up the cached screenshot for this app and falls back to the shared placeholder
            // bitmap.
            Bitmap bitmap = mStoreThumbMap.get(item);
            if(bitmap == null) bitmap = mDefaultPreview;
            return bitmap;
        }
    }
}
