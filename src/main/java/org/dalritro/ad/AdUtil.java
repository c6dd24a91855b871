package org.dalritro.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.mivavan.ad.AdmobHelper;

/**
 * Puts the ads into a container of the activity's layout and takes them out again. The container
 * keeps its helper as its tag, so a second setup on the same container adds nothing.
 */
public class AdUtil {

	public static void setup(Activity activity, int containerId) {
		ViewGroup container = (ViewGroup) activity.findViewById(containerId);
		// The tag marks a container that is already set up, so a missing container or a repeat
		// call does nothing.
		if (container != null && container.getTag() == null) {
			AdmobHelperInf helper = new AdmobHelper();
			container.setTag(helper);
			helper.setup(activity, container, activity.getString(R.string.ad_id), true);
		}
	}

	public static void remove(Activity activity, int containerId) {
		ViewGroup container = (ViewGroup) activity.findViewById(containerId);
		// Only a container tagged by setup() is torn down.
		if (container != null && container.getTag() instanceof AdmobHelperInf) {
			((AdmobHelperInf) container.getTag()).onDestroy();
			// Clearing both the views and the tag lets a later setup() on this container run
			// again.
			container.removeAllViews();
			container.setTag(null);
		}
	}
}
