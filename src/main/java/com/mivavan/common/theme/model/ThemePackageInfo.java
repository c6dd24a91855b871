/*
 * Lightweight record of a theme package's name, prototype and version data, with an installed
 * check that asks the PackageManager once and caches the answer.
 */
package com.mivavan.common.theme.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class ThemePackageInfo {
    public int prototypeId;
    public Drawable prototype;
    public String pkg, name;
    public int version = 1;
    public float supportedVersion = 2.0f;
    public boolean proOnly;
    /**
     * Null means not yet checked; after the first hasInstalled call it holds the result for the
     * life of this object.
     */
    private Boolean installed = null;

    public ThemePackageInfo() {
        
    }

    /**
     * A package the PackageManager cannot find counts as not installed; later installs or removals
     * are not seen because the first answer is kept.
     */
    public boolean hasInstalled(Context c){
        if (installed == null){
            try {
                PackageInfo packageInfo = c.getPackageManager().getPackageInfo(pkg, 0);
                installed = packageInfo != null;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
        }
        return installed;
    }
}
