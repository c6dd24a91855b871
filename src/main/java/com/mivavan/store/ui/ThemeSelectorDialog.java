/*
 * Shows the themes of one ThemePackage in a horizontal gallery dialog. Selecting an entry shows
 * its theme name in a label, and tapping an entry closes the dialog and passes that ThemeInfo to
 * the listener. The constructor is private, so showThemes is the way to open the dialog. The
 * gallery starts on the theme marked in use, if there is one.
 */
package com.mivavan.store.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavan.common.R;
import com.mivavan.common.theme.OnThemeChangeListener;
import com.mivavan.common.theme.ThemeFactory;
import com.mivavan.common.theme.model.ThemeInfo;
import com.mivavan.store.model.ThemePackage;

import java.util.List;

public class ThemeSelectorDialog extends Dialog implements OnItemClickListener, OnItemSelectedListener {
    private Gallery mThemeGallery;
    private TextView mThemeName;
    
    private OnThemeChangeListener mListener;
    
    public static void showThemes(Context context, ThemePackage themePackage, OnThemeChangeListener listener){
        // Builds and shows the dialog at once, and the caller gets no reference to it.
        new ThemeSelectorDialog(context, themePackage, listener).show();
    }
    
    private ThemeSelectorDialog(Context context, ThemePackage themePackage, OnThemeChangeListener listener) {
        super(context);
        // The no-title feature must be requested before setContentView. The transparent window
        // background leaves only the layout's own drawing visible.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        
        setContentView(com.mivavan.secretbox.R.layout.dialog_theme_selector);
        // The width is set after the content view, so the dialog spans the screen while its height
        // wraps the content.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        mThemeGallery = (Gallery) findViewById(com.mivavan.secretbox.R.id.gallery_theme);
        mThemeGallery.setAdapter(new ThemeGallery(context, themePackage.themes));
        mThemeGallery.setOnItemSelectedListener(this);
        mThemeGallery.setOnItemClickListener(this);
        mThemeName = (TextView) findViewById(com.mivavan.secretbox.R.id.text_theme_name);
        mListener = listener;
        
        // Scanning from the end picks the last in-use theme if several are marked. If none is
        // marked, the gallery keeps its default selection.
        for (int i = themePackage.themes.size() - 1; i >= 0; i--) {
            if(themePackage.themes.get(i).inUse){
                mThemeGallery.setSelection(i);
                break;
            }
        }
        
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        
        ThemeInfo info = (ThemeInfo) parent.getItemAtPosition(position);
        mListener.onThemeChange(info);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ThemeInfo info = (ThemeInfo) parent.getItemAtPosition(position);
        // Keeps the name label in step with the gallery's selected entry.
        mThemeName.setText(info.themeName);        
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        
    }
    
    /**
     * Gallery adapter. Each bind builds a preview through ThemeFactory from the theme's package
     * and prototype, and nothing is cached here.
     */
    private static class ThemeGallery extends ArrayAdapter<ThemeInfo>{

        public ThemeGallery(Context context, List<ThemeInfo> objects) {
            // Resource and text view ids of 0 work because getView is overridden below and
            // inflates its own layout.
            super(context, 0, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(com.mivavan.secretbox.R.layout.gallery_item_theme, null);
                holder = new ViewHolder();
                holder.preview = (ImageView) convertView.findViewById(com.mivavan.secretbox.R.id.image_theme_preview);
                holder.status = (TextView) convertView.findViewById(com.mivavan.secretbox.R.id.text_theme_status);
                holder.pro = (ImageView) convertView.findViewById(com.mivavan.secretbox.R.id.image_pro_badge);
                
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            
            ThemeInfo info = getItem(position);
            
            holder.preview.setImageDrawable(ThemeFactory.getPrototype(getContext(), info.packageName, info.prototype));
            // Only the in-use theme gets the blue ribbon, and other themes keep its space
            // invisible. The pro badge marks themes flagged proOnly.
            if(info.inUse){
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setBackgroundResource(com.mivavan.secretbox.R.drawable.ribbon_blue);
                holder.status.setText(com.mivavan.secretbox.R.string.in_use);
            }else{
                holder.status.setVisibility(View.INVISIBLE);
            }
            holder.pro.setVisibility(info.proOnly ? View.VISIBLE: View.INVISIBLE);
            return convertView;
        }
        
    }
    
    private static class ViewHolder{
        ImageView preview;
        TextView status;
        ImageView pro;
    }
}
