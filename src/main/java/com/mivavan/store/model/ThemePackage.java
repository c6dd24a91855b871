/*
 * Extends the shared theme package description with store flags for new and in-use state and with
 * the list of its themes.
 */
package com.mivavan.store.model;

import com.mivavan.common.theme.model.ThemeInfo;
import com.mivavan.common.theme.model.ThemePackageInfo;

import java.util.ArrayList;

public class ThemePackage extends ThemePackageInfo {

    public boolean isNew;
    public boolean inUse;
    
    public ArrayList<ThemeInfo> themes = new ArrayList<ThemeInfo>();
    
}
