package org.dalritro.ad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The ads shown in one container: the AdMob banner (ad id adId, requested when isRequestAd) and
 * the house ads.
 */
public interface AdmobHelperInf {

	/**
	 * Frees the ads; AdUtil.remove calls it before emptying the container.
	 */
	void onDestroy();

	void setup(Activity context, ViewGroup container, String adId, boolean isRequestAd);

	boolean hasAds();

	ArrayList<AdApp> getAdApps(Context context);
}
