package org.dalritro.ad;

/**
 * One house ad of the ad server's list: the app's package, its icon URL and the URL opened when
 * the icon is tapped.
 */
public class AdApp {

	private String mPkg;
	private String mIUrl;
	private String mOUrl;

	public AdApp(String pkg, String iurl, String burl, String ocurl, int active) {
		mPkg = pkg;
		mIUrl = iurl;
		mOUrl = ocurl;
	}

	public String getPkg() {
		return mPkg;
	}

	/**
	 * The icon URL, taken from the constructor's iurl.
	 */
	public String getiUrl() {
		return mIUrl;
	}

	/**
	 * The URL opened on a tap, taken from the constructor's ocurl.
	 */
	public String getoUrl() {
		return mOUrl;
	}
}
