package com.mivavan.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads and sets the enabled state of one of this app's components.
 */
public class ComponentUtil {

	/** A component left at its manifest default counts as enabled. */
	public static boolean isComponentEnabled(Context context, Class<?> cls) {
		int state = context.getPackageManager().getComponentEnabledSetting(
				new ComponentName(context, cls));
		return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
	}

	public static void setComponentEnabled(Context context, Class<?> cls, boolean enabled) {
		// DONT_KILL_APP keeps the running process alive. The setting persists across restarts
		// until it is set again.
		context.getPackageManager().setComponentEnabledSetting(
				new ComponentName(context, cls),
				enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
						: PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}
}
