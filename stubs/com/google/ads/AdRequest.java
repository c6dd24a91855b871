/*
 * Stand-in for the legacy AdMob SDK's com.google.ads.AdRequest: what a banner asks for, here only
 * the device's location.
 */
package com.google.ads;

import android.location.Location;

public class AdRequest {

	private Location mLocation;

	public void setLocation(Location location) {
		// Stored here but never read.
		mLocation = location;
	}

	/** Why no ad came; the stand-in never fails, so it names none. */
	public enum ErrorCode {
	}
}
