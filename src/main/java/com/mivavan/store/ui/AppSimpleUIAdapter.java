/*
 * Fills a grid of store entries with icon, name and install label, using the lighter row layout.
 * The ArrayAdapter holds the App list, and on construction an ImageFetcher starts loading each
 * icon in the background. onReport caches each icon in mThumbMap and sets it straight on the row
 * when that row is visible. getView takes icons from the map, so rows scrolled into view later
 * still show icons already loaded.
 */
package com.mivavan.store.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavan.common.asyncTask.TaskCallBack;
import com.mivavan.secretbox.R;
import com.mivavan.store.ImageFetcher;
import com.mivavan.store.model.App;

import java.util.ArrayList;
import java.util.HashMap;

public class AppSimpleUIAdapter extends ArrayAdapter<App> {
    private Resources mRes;
    /**
     * Keyed by App instance, since App overrides neither equals nor hashCode here; an entry is
     * absent until its icon loads.
     */
    private HashMap<App, Bitmap> mThumbMap = new HashMap<App, Bitmap>();
    private AdapterView<?> mView;

    public AppSimpleUIAdapter(AdapterView<?> view, Context context, ArrayList<App> apps) {
        super(context, 0, apps);
        this.mView = view;
        getIcon(apps);
        this.mRes = context.getResources();
    }

    
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_store_app_lite, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.image_app_icon);
            holder.name = (TextView) convertView.findViewById(R.id.text_app_name);
            holder.install = (TextView) convertView.findViewById(R.id.text_install_status);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        

        App app = getItem(position);
        // A missing entry gives null, which clears any icon left on a recycled row.
        holder.icon.setImageBitmap(this.mThumbMap.get(app));
        holder.name.setText(app.name);
        switch (app.installStatus) {
            
            case App.NOT_INSTALL:
                if (app.status == App.STATUS_NEW) {
                    holder.install.setText(R.string.NEW);
                    holder.install.setTextColor(this.mRes.getColor(R.color.dark_red));
                } else {
                    // The label is emptied rather than hidden here, so no visibility reset is
                    // needed for recycled rows.
                    holder.install.setText("");
                }
                break;
            case App.INSTALLED:
                holder.install.setText(R.string.installed);
                holder.install.setTextColor(this.mRes.getColor(R.color.black555));
                break;
            case App.UPDATED:
                holder.install.setText(R.string.updated);
                holder.install.setTextColor(this.mRes.getColor(R.color.dark_red));
                break;
        }
            
        return convertView;
    }
    private void getIcon(ArrayList<App> apps) {

        ImageFetcher fetcher = new ImageFetcher(getContext());
        fetcher.setCallback(new TaskCallBack<ImageFetcher.AppBitmapPair, Void>() {

            
            public void onReport(ImageFetcher.AppBitmapPair report) {
                AppSimpleUIAdapter.this.mThumbMap.put(report.getName(), report.getValue());
                ViewHolder holder;
                int firstPos = AppSimpleUIAdapter.this.mView.getFirstVisiblePosition();
                int lastPos = AppSimpleUIAdapter.this.mView.getLastVisiblePosition();
                // getPosition finds the app in the adapter's list; the child index is its offset
                // from the first visible position, so position 7 with first visible 4 is child 3.
                int pos = AppSimpleUIAdapter.this.getPosition(report.getName());
                if (pos >= firstPos && pos <= lastPos) {
                    holder = (ViewHolder) AppSimpleUIAdapter.this.mView.getChildAt(pos - firstPos).getTag();
                    holder.icon.setImageBitmap(report.getValue());
                }
            }

            
            public void onSuccess(Void result) {
                // do nothing
                
            }

            
            public void onFail(Throwable exception) {
                
            }
            
        });
        // Starts the background load over the same list the adapter displays.
        fetcher.execute(apps);
    }
    private static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView install;
    }
}
