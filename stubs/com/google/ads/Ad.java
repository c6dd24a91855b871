/*
 * Stand-in for the legacy AdMob SDK's com.google.ads.Ad (an ad service that cannot be had here):
 * the calls AdmobHelper makes on an ad.
 */
package com.google.ads;

public interface Ad {

	void loadAd(AdRequest request);

	void stopLoading();
}
