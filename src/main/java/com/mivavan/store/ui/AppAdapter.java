/*
 * Backs a store app list: the ArrayAdapter holds the App entries while an ImageFetcher loads their
 * icons in the background. As each icon arrives, onReport stores it in mThumbMap and, if that
 * app's row is on screen, sets it on the row's ImageView right away. Rows drawn later take the
 * icon from the map in getView. Each row shows name, price, rating and a label chosen from the
 * installStatus already set on each App.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivavan.common.asyncTask.TaskCallBack;
import com.mivavan.secretbox.R;
import com.mivavan.store.ImageFetcher;
import com.mivavan.store.model.App;

import java.util.ArrayList;
import java.util.HashMap;

public class AppAdapter extends ArrayAdapter<App> {
    private Resources mRes;
    /**
     * Keyed by App instance, since App overrides neither equals nor hashCode here; lookups match
     * only the same objects the adapter holds.
     */
    private HashMap<App, Bitmap> mThumbMap = new HashMap<App, Bitmap>();
    /**
     * The list or grid this adapter fills, used to find which rows are visible when an icon
     * arrives.
     */
    private AdapterView<?> mView;

    public AppAdapter(AdapterView<?> view, Context context, ArrayList<App> apps) {
        super(context, 0, apps);
        this.mView = view;
        // Starts loading icons at once, for the same list the adapter displays.
        getIcon(apps);
        this.mRes = context.getResources();
    }

    
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the ViewHolder kept in their tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_store_app, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.image_app_icon);
            holder.name = (TextView) convertView.findViewById(R.id.text_app_name);
            holder.price = (TextView) convertView.findViewById(R.id.text_app_price);
            holder.rating = (RatingBar) convertView.findViewById(R.id.rating_app);
            holder.install = (TextView) convertView.findViewById(R.id.text_install_status);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        

        App app = getItem(position);
        // The map gives null until the icon arrives, which also clears any icon left on a recycled
        // row.
        holder.icon.setImageBitmap(this.mThumbMap.get(app));
        holder.name.setText(app.name);
        // A price of exactly 0 shows the free string; otherwise two decimals and a euro sign, so
        // 1.5 shows as 1.50€ in the default locale.
        holder.price.setText((app.price == 0) ? getContext().getString(R.string.free) : String.format("%.2f€", app.price));
        holder.rating.setRating((float) app.rating);
        // Visibility is reset here because a recycled row may have been hidden by the
        // not-installed case below.
        holder.install.setVisibility(View.VISIBLE);
        switch (app.installStatus) {
            case App.NOT_INSTALL:
                if (app.status == App.STATUS_NEW) {
                    holder.install.setText(R.string.NEW);
                    holder.install.setTextColor(this.mRes.getColor(R.color.dark_red));
                } else {
                    holder.install.setText(R.string.NEW);
                    // Hidden rather than gone, so the label keeps its space and the rows stay
                    // aligned.
                    holder.install.setVisibility(View.INVISIBLE);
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
                AppAdapter.this.mThumbMap.put(report.getName(), report.getValue());
                ViewHolder holder;
                // Only rows from the first to the last visible position exist as child views; with
                // first 3, last 8 and the app at position 5, its row is child 5 - 3 = 2.
                int firstPos = AppAdapter.this.mView.getFirstVisiblePosition();
                int lastPos = AppAdapter.this.mView.getLastVisiblePosition();
                int pos = AppAdapter.this.getPosition(report.getName());
                if (pos >= firstPos && pos <= lastPos) {
                    holder = (ViewHolder) AppAdapter.this.mView.getChildAt(pos - firstPos).getTag();
                    holder.icon.setImageBitmap(report.getValue());
                }
            }

            
            public void onSuccess(Void result) {
                // do nothing
                
            }

            
            public void onFail(Throwable exception) {
                
            }
            
        });
        fetcher.execute(apps);
    }
    private static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView price;
        RatingBar rating;
        TextView install;
    }
}
