/*
 * Shows one store app's details with a download/open button and a related-apps button. The App
 * arrives as a Parcelable argument under App.APP. onActivityCreated fills the views from it, reads
 * the cached icon and looks up a launch intent for the package. It then calls getStatus, which
 * both labels the button and sets installStatus for onClick to read later. A tap then opens the
 * installed app, sends the user to the market page, or opens the related apps screen.
 */
package com.mivavan.store.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivavan.common.utils.Intents;
import com.mivavan.secretbox.R;
import com.mivavan.store.cache.StoreCache;
import com.mivavan.store.model.App;

import java.text.DecimalFormat;

public class AppDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Groups digits with the locale's grouping separator and appends the trailing text, so with
     * comma grouping 12345 shows as 12,345+ downloads.
     */
    private static final DecimalFormat FORMATER = new DecimalFormat("###,###,###+ downloads");
    
    private ImageView mIconImage;
    private TextView mAppNameText;
    private Button mShowRelationBtn;
    private Button mDownloadBtn;
    private TextView mAppDescText, mDownloadCountText, mVersionText;
    private RatingBar mRatingBar;
    private TextView mTextPrice;
    private App mApp;
    private Intent mAppLaunchIntent;
    
   

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_store_app_details, null);
        
        
        mIconImage = (ImageView) root.findViewById(R.id.image_app_icon);
        mAppNameText = (TextView) root.findViewById(R.id.text_app_name);
        mAppDescText = (TextView) root.findViewById(R.id.text_app_desc);
        mDownloadCountText = (TextView) root.findViewById(R.id.text_download_count);
        mVersionText = (TextView) root.findViewById(R.id.text_app_ver);
        mRatingBar = (RatingBar) root.findViewById(R.id.rating_store_app);
        mTextPrice = (TextView) root.findViewById(R.id.text_price);
        
        mShowRelationBtn = (Button) root.findViewById(R.id.btn_relate_app);
        mDownloadBtn = (Button) root.findViewById(R.id.btn_download_app);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        Bundle data = getArguments();
        if (data != null) {
            // Without arguments or this key, mApp stays null and all the setup below, click
            // listeners included, is skipped.
            this.mApp = data.getParcelable(App.APP);
        }
        if (this.mApp != null) {
            // Takes the icon from the store cache by its URL instead of fetching it; if the cache
            // gives null, the image is left blank.
            Bitmap icon = StoreCache.getCached(getActivity(), this.mApp.iconUrl);
            this.mIconImage.setImageBitmap(icon);
            this.mAppNameText.setText(this.mApp.name);
            this.mAppDescText.setText(this.mApp.desc);
            this.mDownloadCountText.setText(FORMATER.format(this.mApp.installCount));
            this.mVersionText.setText(getString(R.string.ver_, this.mApp.versionName));
            this.mRatingBar.setRating((float) this.mApp.rating);
            this.mTextPrice.setText((this.mApp.price == 0) ? getString(R.string.free) : String.format("%.2f€", this.mApp.price));
            
            try {
                // The package manager returns null when the package has no launcher activity; the
                // catch also turns any exception into null.
                this.mAppLaunchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(this.mApp.pkg);
            } catch (Exception e) {
                this.mAppLaunchIntent = null;
                
            }
      
            // Besides picking the label, this call sets mApp.installStatus, which onClick relies
            // on.
            switch (this.mApp.getStatus(getActivity())) {
                case App.NOT_INSTALL:
                    this.mDownloadBtn.setText(com.mivavan.mmslib.R.string.download);
                    break;
                case App.UPDATED:
                    this.mDownloadBtn.setText(R.string.updated);
                    break;
                case App.INSTALLED:
                    this.mDownloadBtn.setText(R.string.open);
                    // Opening needs a launch intent, so the button is disabled when the package
                    // has none.
                    this.mDownloadBtn.setEnabled(this.mAppLaunchIntent != null);
                    break;
            }
           


            // Listeners are set only once mApp is loaded, so onClick can use mApp without a null
            // check.
            this.mDownloadBtn.setOnClickListener(this);
            this.mShowRelationBtn.setOnClickListener(this);
        }
       
       
    }
    
    
    /**
     * Any view other than the download button is taken to be the related-apps button. An installed
     * app of the main or secondary kind is launched, and installed plugins and themes get no
     * action. Apps that are not installed or can be updated open the market page.
     */
    public void onClick(View v) {
        if (v == this.mDownloadBtn ) {
            if (this.mApp.installStatus == App.INSTALLED) {
                if (mApp.type == App.TYPE_MAIN_APP || mApp.type == App.TYPE_SECONDARY_APP) {
                    startActivity(this.mAppLaunchIntent);
                }
            }else {
            
                Intents.startMarketAppActivity(getActivity(), mApp.pkg);
            }
        }else {
            RelateAppActivity.showRelatedApp(getActivity(), this.mApp);
        }
        
    }

}
