/*
 * Describes one theme package and passes it between components as a Parcelable. The parcel
 * constructor reads fields in exactly the order writeToParcel writes them, with booleans stored as
 * 1 or 0, so both must change together. The prototype drawable is not parcelled: it is loaded
 * lazily through ThemeFactory on first request or supplied through setCachedPrototype, and a
 * received copy starts unloaded.
 */
package com.mivavan.common.theme.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.mivavan.common.theme.ThemeFactory;

public class ThemeInfo implements Parcelable {
    
    /**
     * theme package name 
     */
    public String packageName = "";
    /**
     * theme xml file name 
     */
    public String fileName = "";
    
    /**
     * this theme is used by current device or not
     */
    public boolean inUse = false;
    /**
     * this theme is shown status "new" or not
     */
    public boolean isNew = false;
    /**
     * name of theme
     */
    public String themeName = "";
    
    /**
     * prototype name of theme
     */
    public String prototype = null;
    
    /**
     * Not parcelled; filled in on demand by getCachedPrototype or setCachedPrototype.
     */
    private Drawable cachedPrototype = null;
    /**
     * version of code theme
     */
    public int version = 1;
    
    /**
     * version of supported theme manager
     */
    public float supportedVersion = 2.0f;
    
    /**
     * true if cachedPrototype loaded
     */
    private boolean loaded = false;
    
    /**
     * true if current theme is for pro version only
     */
    public boolean proOnly = false;
    
    /**
     * Written last to the parcel and read last, after proOnly.
     */
    public String themePackageName = "";
    
    public ThemeInfo(){
        
    }
    
    public static final Parcelable.Creator<ThemeInfo> CREATOR = new Parcelable.Creator<ThemeInfo>() {
        public ThemeInfo createFromParcel(Parcel in) {
            return new ThemeInfo(in);
        }

        public ThemeInfo[] newArray(int size) {
            return new ThemeInfo[size];
        }
    };
    
    /**
     * loaded is set before loading, so a null prototype is remembered and ThemeFactory is called
     * at most once per object unless setCachedPrototype later supplies a drawable.
     */
    public Drawable getCachedPrototype(final Context c){
        if (!loaded){
            loaded = true;
            cachedPrototype = ThemeFactory.getPrototype(c, packageName, prototype);
        }
        return cachedPrototype;
    }
    
    /**
     * A null argument is ignored, so it cannot clear a cached prototype or force a reload.
     */
    public void setCachedPrototype(final Drawable cachedPrototype){
        if (cachedPrototype != null){
            this.cachedPrototype = cachedPrototype;
            loaded = true;
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(packageName);
        out.writeString(fileName);
        out.writeString(themeName);
        out.writeString(prototype);
        out.writeInt(inUse ? 1 : 0);
        out.writeInt(isNew ? 1 : 0);
        out.writeInt(version);
        out.writeFloat(supportedVersion);
        out.writeInt(proOnly? 1 : 0);
        out.writeString(themePackageName);
    }
    
    /**
     * Must mirror writeToParcel field for field; reading in any other order shifts every later
     * value.
     */
    private ThemeInfo(Parcel in) {
        packageName = in.readString();
        fileName = in.readString();
        themeName = in.readString();
        prototype = in.readString();
        inUse = in.readInt() == 1;
        isNew = in.readInt() == 1;
        version = in.readInt();
        supportedVersion = in.readFloat();
        proOnly = in.readInt() == 1? true : false;
        themePackageName = in.readString();
    }

}
