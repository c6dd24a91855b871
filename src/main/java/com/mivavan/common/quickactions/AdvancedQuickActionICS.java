package com.mivavan.common.quickactions;

import android.content.Context;
import android.view.View;

/**
 * The popup the about and app-centre menus use; it shows its root like AdvancedQuickAction.
 */
public class AdvancedQuickActionICS extends AdvancedQuickAction {

	public AdvancedQuickActionICS(Context context, View root) {
		// Adds no behaviour; showing and dismissing are inherited.
		super(context, root);
	}
}
