/*
 * Fills a container with ad views for one activity: an AdMob banner, a local banner image that
 * opens a more-apps page and, on screens wider than 350 dp, an icon that rotates between cached
 * app ads and a generic icon. setup does the work only once per activity. It starts a background
 * fetch of the app-ad list when the cache file is missing or expired, adds the local views, then
 * requests the AdMob banner. AdMob callbacks hide the local banner once a banner loads and show it
 * again on failure, with a retry a minute later. The icon rotation is a Runnable that reposts
 * itself on the icon view until onDestroy or onLeaveApplication removes it.
 */
package com.mivavan.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivavan.ad.networklib.DHTRunNetworkTask;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dalritro.ad.AdApp;
import org.dalritro.ad.AdmobHelperInf;
import org.dalritro.ad.R;
import org.json.JSONArray;

public class AdmobHelper implements AdListener, AdmobHelperInf {

	
	private static final String TAG = "AdmobHelper";

	/**
	 * Records each activity that setup has already handled; entries are never removed in this
	 * class.
	 */
	HashMap<Activity, Boolean> mCache = new HashMap<Activity, Boolean>();

	private Activity mContext;

	private ViewGroup mContainer;
	private AdView mAdView;

	private Location mLocation;

	private ImageView mLocalAdContainer;

	private ImageView mMyAppView;
	
	private AdApp adsWillShow = null;
	
	/**
	 * Tick counter for the icon rotation: even values try an app ad, odd values show the generic
	 * icon.
	 */
	private long postDelayCount = 0;
	
	private static final String MIVAVAN_ADS_ENDPOINT = "http://adservice.example/devapi";
	private static final String MIVAVAN_GET_ADS_ENDPOINT = "http://adservice.example/dataapi";
	private static final String MIVAVAN_AUTH = "YOUR_AUTH_TOKEN";
	private static final String METHOD_GET_ADS = "get_list_ads";
	private Runnable loadAdRunable = null;
	
	/**
	 * Filled once by getAdApps and reused afterwards, so a later refresh of the cache file is not
	 * read again by this instance.
	 */
	ArrayList<AdApp> listAppAds = null;
	
	public static final String PREF_SWITCH_TIME_KEY = "pref_switch_time_key";
	public static final String PREF_EXPIRATION_TIME_KEY = "pref_expiration_time_key";

	@Override
	public void onDestroy() {
		try {
			if (mAdView != null)
				mAdView.stopLoading();
			if (mMyAppView != null)
				mMyAppView.removeCallbacks(loadAdRunable);
		} catch (Throwable e) {
		}
	}
	
	@Override
	public void setup(Activity context, ViewGroup container, String adId,boolean isRequestAd) {
		// Only the first call for a given activity does anything; repeated calls with the same
		// activity are ignored, even if they pass a different container or ad id.
		Boolean did = mCache.get(context);
		if (did == null) {
			mCache.put(context, true);

			mContext = context;
			mContainer = container;
			
			// Order matters: the local views are appended first, and setUpAd then inserts the
			// AdMob view at index 0, so the container ends up as banner, local image, icon.
			setupAppAdsCache();
			setupLocalAdContainer();
			setUpAd(isRequestAd, adId);
		}
	}

	private void setupAppAdsCache() {
		try {
			// Fetches only when online, and only when there is no cache file or the stored
			// expiration time has passed; the default of 0 makes an existing file without a saved
			// expiration count as expired.
			if (!MistUtils.checkCacheFileExist(mContext)) {
				if (MistUtils.checkInternetConnection(mContext)) {
					DHTRunNetworkTask task = new DHTRunNetworkTask(mContext);
					// From API 11 plain execute runs tasks one at a time, so the thread-pool
					// executor is asked for explicitly.
					if (Build.VERSION.SDK_INT >= 11) {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								MIVAVAN_AUTH, METHOD_GET_ADS, null,
								MIVAVAN_GET_ADS_ENDPOINT);
					} else {
						task.execute(MIVAVAN_AUTH, METHOD_GET_ADS, null,
								MIVAVAN_GET_ADS_ENDPOINT);
					}
				}
			} else {
				long saveExpirationTime = PrefUtils.getLongPreference(mContext,
						PREF_EXPIRATION_TIME_KEY,0);
				if (System.currentTimeMillis() > saveExpirationTime) {
					if (MistUtils.checkInternetConnection(mContext)) {
						DHTRunNetworkTask task = new DHTRunNetworkTask(mContext);
						if (Build.VERSION.SDK_INT >= 11) {
							task.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									MIVAVAN_AUTH, METHOD_GET_ADS, null,
									MIVAVAN_GET_ADS_ENDPOINT);
						} else {
							task.execute(MIVAVAN_AUTH, METHOD_GET_ADS, null,
									MIVAVAN_GET_ADS_ENDPOINT);
						}
					}
				}
			}
		} catch (Throwable e) {
		}
	}

	private void setUpAd(boolean isRequestAd, String adId) {
		if(isRequestAd){
			try {
				mAdView = new AdView(mContext, AdSize.BANNER, adId);
				// Index 0 places the banner ahead of the local views that setupLocalAdContainer
				// has already added.
				mContainer.addView(mAdView, 0);
				mAdView.setAdListener(this);
				mAdView.loadAd(getAdRequest());
			} catch (Throwable e) {
			}
		}
		
		try {
			// The local banner is shown even when no AdMob ad is requested; onReceiveAd hides it
			// once a banner arrives.
			showMyApps(true);
		} catch (Throwable e) {

		}
	}

	private AdRequest getAdRequest() {
		AdRequest adrequest = new AdRequest();
		
		// The lookup result is kept in mLocation, so later requests reuse the first location that
		// was found; while none has been found, each request tries again.
		mLocation = getLocation(mContext);
		if (mLocation != null)
			adrequest.setLocation(mLocation);
		return adrequest;
	}

	/**
	 * Returns the last known location of the first provider that has one, in the order
	 * getAllProviders gives. A provider that throws, for example for lack of permission, is
	 * skipped rather than ending the search.
	 */
	private Location getLocation(Activity activity) {
		try {
			if (mLocation == null) {
				LocationManager lm = (LocationManager) activity
						.getSystemService(Context.LOCATION_SERVICE);
				List<String> providers = lm.getAllProviders();
				if (providers != null) {
					for (String provider : providers) {
						try {
							Location location = lm
									.getLastKnownLocation(provider);
							if (location != null) {
								return location;
							}
						} catch (Throwable e) {
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return mLocation;
	}

	private void setupLocalAdContainer() {
		try {

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mLocalAdContainer = (ImageView) inflater.inflate(
					R.layout.ad_mivavan_banner, null);
			mContainer.addView(mLocalAdContainer);
			
			mLocalAdContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onMoreApps();
				}
			});
			
			Display display = mContext.getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);

			float density = mContext.getResources().getDisplayMetrics().density;

			// Compares the screen width in dp against 350, for example 1080 px / 3.0 = 360 (icon
			// added) and 480 px / 1.5 = 320 (no icon).
			if (outMetrics.widthPixels / density > 350) {
				mMyAppView = (ImageView) inflater.inflate(R.layout.ad_my_apps,
						null);
				// A width of 0 with weight 1 lets the icon take the row's leftover width. The
				// height is 48 dp, which is 144 px at density 3.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
						(int) (48 * density));
				layoutParams.leftMargin = (int) (8 * density);
				layoutParams.weight = 1;
				layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
				mMyAppView.setLayoutParams(layoutParams);
				mContainer.addView(mMyAppView);
				
				mMyAppView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A click opens the current app ad's URL while one is selected, and
						// otherwise the generic more-apps page.
						if(adsWillShow==null)
							onMoreApps();
						else
							onMoreApps(adsWillShow.getoUrl());
					}
				});
				
				if(loadAdRunable==null){
					// The switch interval is read once, when the runnable is created, and defaults
					// to 15000 ms.
					final long delay = PrefUtils.getLongPreference(mContext, PREF_SWITCH_TIME_KEY, 15000);
					loadAdRunable = new Runnable() {
						
						@Override
						public void run() {
							loadIconAppAds(postDelayCount);
							mMyAppView.postDelayed(this, delay);
						}
					};
					// Calling run directly shows the first icon at once; each run then reposts
					// itself after the delay.
					loadAdRunable.run();
				}
				
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ticks 0, 1, 2 show a random app ad, the generic icon and a random ad again. If the chosen
	 * ad's icon is cached it is decoded from file; otherwise it is downloaded when online, and the
	 * generic icon is shown when offline.
	 */
	private void loadIconAppAds(long count) {
		try{
			// even ticks show a random cached app ad, odd ticks the generic "other apps" icon
			if(count%2==0){
				if(MistUtils.checkCacheFileExist(mContext)){
					ArrayList<AdApp> listAppAds = getAdApps(mContext);
					if(listAppAds.size()>0){
						adsWillShow =  MistUtils.randomAppAds(listAppAds);
						// adsWillShow is already set here, so during a download a click goes to
						// the new ad's URL while the view still shows the old image.
						if(!MistUtils.checkImageCacheExist(mContext, adsWillShow.getPkg())){
							if(MistUtils.checkInternetConnection(mContext)){
								if (Build.VERSION.SDK_INT >= 11) {
									new DownloadImageTask(mContext, mMyAppView, adsWillShow.getPkg()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{adsWillShow.getiUrl()});
								} else {
									new DownloadImageTask(mContext, mMyAppView, adsWillShow.getPkg()).execute(adsWillShow.getiUrl());
								}
							}else{
								showAllAppsAd();
							}
						}else{
							mMyAppView.setImageBitmap(BitmapFactory.decodeFile(MistUtils.getImageCachePath(mContext, adsWillShow.getPkg())));
						}
					}else{
						showAllAppsAd();
					}
				}else{
					showAllAppsAd();
				}
			}else{
				showAllAppsAd();
			}
			// Only reached when nothing threw, so after an exception the next tick repeats the
			// same parity.
			postDelayCount = count+1;
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void showAllAppsAd() {
		mMyAppView.setImageBitmap(BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.ic_other_app));
		// Clearing the selection makes icon clicks fall back to the generic more-apps page.
		adsWillShow = null;
	}

	protected void onMoreApps() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The app's package name is appended as the query string.
			intent.setData(Uri.parse("http://moreapps.example/?"
					+ mContext.getPackageName()));
			mContext.startActivity(intent);
		} catch (Throwable e) {
		}

	}
	
	protected void onMoreApps(String oUrl) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(oUrl));
			mContext.startActivity(intent);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	protected void showMyApps(boolean show) {
		if (mLocalAdContainer != null) {
			if (show) {
				mLocalAdContainer.setVisibility(View.VISIBLE);
			} else {
				mLocalAdContainer.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onDismissScreen(Ad arg0) {
	}

	@Override
	public void onFailedToReceiveAd(final Ad ad, AdRequest.ErrorCode arg1) {
		// Shows the local banner in place of the failed AdMob banner and schedules another
		// attempt.
		showMyApps(true);
		requestAd(ad);
	}

	private void requestAd(final Ad ad) {
		try {
			ad.stopLoading();
			// The retry runs 60 * 1000 ms, one minute, later and builds a fresh request, reusing
			// any cached location.
			mContainer.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						ad.loadAd(getAdRequest());
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}, 60 * 1000);

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLeaveApplication(Ad arg0) {
		if (mMyAppView != null) {
			try {
				// Stops the icon rotation; no code in this class starts it again.
				mMyAppView.removeCallbacks(loadAdRunable);
			} catch (Throwable e) {
			}
		}
	}

	@Override
	public void onPresentScreen(Ad arg0) {
		try {

			showMyApps(false);
		} catch (Throwable e) {
		}

	}

	@Override
	public void onReceiveAd(Ad arg0) {
		try {
			showMyApps(false);
		} catch (Throwable e) {
		}
	}

	@Override
	public boolean hasAds() {
		return true;
	}

	@Override
	public ArrayList<AdApp> getAdApps(Context context) {
		// Parsed only on the first call. Each entry needs the keys pkg, iurl, burl, ocurl and
		// active; if the file is missing, empty or malformed, parsing stops at that point. The
		// list then keeps only the entries read so far, possibly none, for the life of this
		// instance.
		if(listAppAds==null){
			listAppAds = new ArrayList<AdApp>();
			try{
				JSONArray appAdsJsonData = new JSONArray(MistUtils.readJsonCache(context));
				for(int i=0;i<appAdsJsonData.length();i++){
					listAppAds.add(new AdApp(appAdsJsonData.getJSONObject(i).getString("pkg"),appAdsJsonData.getJSONObject(i).getString("iurl"),appAdsJsonData.getJSONObject(i).getString("burl"),appAdsJsonData.getJSONObject(i).getString("ocurl"),appAdsJsonData.getJSONObject(i).getInt("active")));
				}
			}catch (Throwable e) {
				e.printStackTrace();
			}
			
		}
		
		return listAppAds;
	}

}
