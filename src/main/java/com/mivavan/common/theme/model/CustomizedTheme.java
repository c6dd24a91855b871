/*
 * Base class for applying a chosen theme package's resources to views. The constructor takes the
 * app context, the theme package's Context, a key-to-ItemInfo map and the ThemeInfo from the
 * ThemeManager, and refuses to build if any of the last three is missing. Each typed getter looks
 * up a key: an item with an inline value is parsed directly, otherwise its name is resolved as a
 * resource of that type in the theme package. The one-argument getters throw ThemeException on a
 * missing or bad item, the overloads with a default return the default instead, and subclasses
 * read items in load() and pass them to the view helpers, which skip or fall back on a null
 * drawable.
 */
package com.mivavan.common.theme.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.mivavan.common.theme.ThemeException;
import com.mivavan.common.theme.ThemeManager;

import java.util.HashMap;

public abstract class CustomizedTheme {

    /**
     * Status codes; load() returns an int, and these appear to be the values it is meant to
     * report.
     */
    public static final int SUCCESS = 0;
    public static final int GENERIC_ERROR = 1;
    /**
     * Resource type names passed to getIdentifier, so an item's name is looked up only among
     * resources of that kind.
     */
    public static final String TYPE_DRAWABLE = "drawable";
    public static final String TYPE_COLOR = "color";
    public static final String TYPE_STRING = "string";
    public static final String TYPE_DIMEN = "dimen";
    public static final String TYPE_INTEGER = "integer";
    /**
     * mContext is the host app's context; mThemeContext belongs to the theme package and is the
     * only one used to read theme resources and assets.
     */
    protected Context mContext, mThemeContext;
    /**
     * Keyed by theme item key; each ItemInfo carries either an inline value or a resource name to
     * look up.
     */
    protected HashMap<String, ItemInfo> itemInfo;
    protected ThemeInfo tinfo;
    protected ThemeManager tm;
    protected boolean mLoadError = false;

    public CustomizedTheme() {
    }

    /**
     * Any exception from the ThemeManager calls is wrapped in ThemeException, so callers deal with
     * a single exception type; a null result is rejected afterwards because every getter
     * dereferences these fields without checking.
     */
    public CustomizedTheme(final ThemeManager tm) throws ThemeException {
        this.tm = tm;
        mContext = tm.getContext();
        try {
            mThemeContext = tm.getChoosenThemeContext();
            itemInfo = tm.getThemeItemInfo();
            tinfo = tm.getChosenThemeInfo();
        } catch (Exception e) {
            throw new ThemeException(e);
        }

        if (mThemeContext == null || itemInfo == null || tinfo == null) {
            throw new ThemeException();
        }

    }

    /**
     * Implemented by subclasses to read their items and apply them; expected to return SUCCESS or
     * GENERIC_ERROR.
     */
    public abstract int load() throws ThemeException;

    /**
     * Hook that getters call when decoding a resource runs out of memory; it does nothing here,
     * and the getter then carries on as though no value was found.
     */
    protected void onOutOfMemory() {
    }

    /**
     * With a null drawable, the default resource from the app is shown instead, so the view never
     * keeps a stale image.
     */
    public void setImageToImageView(ImageView imageView, Drawable drawable, int defResId) {
        if (drawable == null)
            imageView.setImageResource(defResId);
        else
            imageView.setImageDrawable(drawable);
    }

    /**
     * With a null drawable the view is left unchanged, which keeps whatever image the layout set.
     */
    public void setImageToImageView(ImageView imageView, Drawable drawable) {
        if (drawable != null)
            imageView.setImageDrawable(drawable);
    }

    /**
     * Background counterpart of setImageToImageView: a null drawable falls back to defResId from
     * the app.
     */
    public void setBackgroundToView(View v, Drawable drawable, int defResId) {
        if (drawable == null)
            v.setBackgroundResource(defResId);
        else
            v.setBackgroundDrawable(drawable);
    }

    public void setBackgroundToView(View v, Drawable drawable) {
        if (drawable != null)
            v.setBackgroundDrawable(drawable);
    }

    protected Drawable getDrawable(String key) throws ThemeException {
        Drawable res = null;
        ItemInfo item = itemInfo.get(key);
        String pkg = tinfo.packageName;
        if (item != null) {
            if (item.value == null) {
                int id = mThemeContext.getResources().getIdentifier(item.name, TYPE_DRAWABLE,
                        pkg);
                if (id != 0) {
                    try {
                        res = mThemeContext.getResources().getDrawable(id);
                    } catch (Resources.NotFoundException e) {
                        throw new ThemeException(e);
                    } catch (OutOfMemoryError e) {
                        onOutOfMemory();
                    }
                }

                // Reached when the name is unknown (id 0) or decoding ran out of memory, so both
                // cases become a ThemeException rather than a silent null.
                if (res == null) {
                    throw new ThemeException(key + " - " + pkg + " > " + item);
                }
            } else if (item.value.startsWith("#")) {
                try {
                    res = new ColorDrawable(Color.parseColor(item.value));
                } catch (IllegalArgumentException e) {
                    throw new ThemeException(e);
                }
            } else if (item.value.equals("@null")) {
                res = null;
            } else {
                throw new ThemeException(key + " - " + pkg + " > " + item);
            }
        } else {
            throw new ThemeException(key + " - " + pkg + " > " + item);
        }

        return res;
    }

    protected Drawable getDrawable(String key, Drawable defValue) {
        Drawable res;
        try {
            res = getDrawable(key);
        } catch (ThemeException e) {
            res = defValue;
            e.printStackTrace();
        }
        return res;
    }

    protected String getString(String key) throws ThemeException {
        String res = null;
        ItemInfo item = itemInfo.get(key);
        String pkg = tinfo.packageName;
        if (item != null) {
            if (item.value != null) {
                res = item.value;
                if (res.equals("@null")) {
                    res = null;
                }
            } else {
                int id = mThemeContext.getResources().getIdentifier(item.name, TYPE_STRING, pkg);
                if (id != 0) {
                    try {
                        res = mThemeContext.getResources().getString(id);
                    } catch (Resources.NotFoundException e) {
                        throw new ThemeException(e);
                    } catch (OutOfMemoryError e) {
                        onOutOfMemory();
                    }
                }

                if (res == null) {
                    throw new ThemeException(key + " - " + pkg + " > " + item);
                }
            }
        } else {
            throw new ThemeException(key + " - " + pkg + " > " + item);
        }

        return res;
    }

    protected String getString(String key, String defValue) {
        String res;
        try {
            res = getString(key);
        } catch (ThemeException e) {
            res = defValue;
            e.printStackTrace();
        }
        return res;
    }
    
    protected Typeface getTypeface(String key) throws ThemeException {
        Typeface tf = null;
        try{
            final String fontPath = getString(key);
            if(!TextUtils.isEmpty(fontPath)) {
                tf = Typeface.createFromAsset(mThemeContext.getAssets(), fontPath);
            }
        }catch (OutOfMemoryError outOfMemoryError){
            onOutOfMemory();
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
        
        if(tf == null){
            tf = Typeface.DEFAULT;
        }
        
        return tf;
    }
    
    /**
     * Values outside 0..3 (the Typeface NORMAL, BOLD, ITALIC and BOLD_ITALIC styles) fall back to
     * 0, so 5 or -1 both give normal; a missing or non-numeric item still throws from getInteger.
     */
    protected int getTypefaceStyle(String key) throws ThemeException {
        int style = getInteger(key);
        if(style > 3 || style < 0) style = 0;
        return style;
    }

    /**
     * An inline value goes through Color.parseColor, so "#80FF0000" gives half-transparent red and
     * an unparsable value throws; otherwise item.name is looked up as a color resource.
     */
    protected int getColor(String key) throws ThemeException {
        int res = 0;
        ItemInfo item = itemInfo.get(key);
        String pkg = tinfo.packageName;

        if (item != null) {
            if (item.value != null) {
                try {
                    res = Color.parseColor(item.value);
                } catch (IllegalArgumentException e) {
                    throw new ThemeException(e);
                }
            } else {

                int id = mThemeContext.getResources().getIdentifier(item.name, TYPE_COLOR, pkg);
                if (id != 0) {
                    try {
                        return mThemeContext.getResources().getColor(id);
                    } catch (Resources.NotFoundException e) {
                        throw new ThemeException(e);
                    } catch (OutOfMemoryError e) {
                        onOutOfMemory();
                    }
                }
                // Reached when the resource name is unknown or reading it ran out of memory.
                throw new ThemeException(key + " - " + pkg + " > " + item);
            }
        } else {
            throw new ThemeException(key + " - " + pkg + " > " + item);
        }

        return res;
    }

    /**
     * Returns defValue for any ThemeException; callers cannot tell a missing item from a bad one.
     */
    protected int getColor(String key, int defValue) {
        int res;
        try {
            res = getColor(key);
        } catch (ThemeException e) {
            res = defValue;
            e.printStackTrace();
        }
        return res;
    }

    /**
     * An inline value must be a plain decimal integer, so "12" gives 12 and "12px" throws;
     * otherwise item.name is looked up as an integer resource.
     */
    protected int getInteger(String key) throws ThemeException {
        int res = 0;
        ItemInfo item = itemInfo.get(key);
        String pkg = tinfo.packageName;

        if (item != null) {
            if (item.value != null) {
                try {
                    res = Integer.parseInt(item.value);
                } catch (NumberFormatException e) {
                    throw new ThemeException(e);
                }
            } else {

                int id = mThemeContext.getResources().getIdentifier(item.name, TYPE_INTEGER, pkg);
                if (id != 0) {
                    try {
                        return mThemeContext.getResources().getInteger(id);
                    } catch (Resources.NotFoundException e) {
                        throw new ThemeException(e);
                    } catch (OutOfMemoryError e) {
                        onOutOfMemory();
                    }
                }
                throw new ThemeException(key + " - " + pkg + " > " + item);
            }
        } else {
            throw new ThemeException(key + " - " + pkg + " > " + item);
        }

        return res;
    }

    protected int getInteger(String key, int defValue) {
        int res;
        try {
            res = getInteger(key);
        } catch (ThemeException e) {
            res = defValue;
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Inline values are raw pixels: "wrap_content" gives LayoutParams.WRAP_CONTENT (-2),
     * "match_parent" or "fill_parent" gives MATCH_PARENT (-1), and "16" gives 16 with no density
     * scaling; a unit suffix such as "16dp" throws. A dimen resource is converted to whole pixels
     * by getDimensionPixelSize.
     */
    protected int getDimensionPixelSize(String key) throws ThemeException {
        int res = 0;
        ItemInfo item = itemInfo.get(key);
        String pkg = tinfo.packageName;

        if (item != null) {
            if (item.value != null) {

                if (item.value.equals("wrap_content")) {
                    res = LayoutParams.WRAP_CONTENT;
                } else if (item.value.equals("match_parent") || item.value.equals("fill_parent")) {
                    res = LayoutParams.MATCH_PARENT;
                } else {
                    try {
                        res = Integer.parseInt(item.value);
                    } catch (NumberFormatException e) {
                        throw new ThemeException(e);
                    }
                }

            } else {

                int id = mThemeContext.getResources().getIdentifier(item.name, TYPE_DIMEN, pkg);
                if (id != 0) {
                    try {
                        return mThemeContext.getResources().getDimensionPixelSize(id);
                    } catch (Resources.NotFoundException e) {
                        throw new ThemeException(e);
                    } catch (OutOfMemoryError e) {
                        onOutOfMemory();
                    }
                }
                throw new ThemeException(key + " - " + pkg + " > " + item);
            }
        } else {
            throw new ThemeException(key + " - " + pkg + " > " + item);
        }

        return res;
    }

    protected int getDimensionPixelSize(String key, int defValue) {
        int res;
        try {
            res = getDimensionPixelSize(key);
        } catch (ThemeException e) {
            res = defValue;
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Same inline rules as getDimensionPixelSize but parsed as a float, so "1.5" gives 1.5 and
     * "wrap_content" gives -2.0; a dimen resource goes through getDimension, which keeps the
     * fractional pixel value.
     */
    protected float getDimen(String key) throws ThemeException {
        float res = 0;
        ItemInfo item = itemInfo.get(key);
        String pkg = tinfo.packageName;

        if (item != null) {
            if (item.value != null) {

                if (item.value.equals("wrap_content")) {
                    res = LayoutParams.WRAP_CONTENT;
                } else if (item.value.equals("match_parent") || item.value.equals("fill_parent")) {
                    res = LayoutParams.MATCH_PARENT;
                } else {
                    try {
                        res = Float.parseFloat(item.value);
                    } catch (NumberFormatException e) {
                        throw new ThemeException(e);
                    }
                }

            } else {

                int id = mThemeContext.getResources().getIdentifier(item.name, TYPE_DIMEN, pkg);
                if (id != 0) {
                    try {
                        return mThemeContext.getResources().getDimension(id);
                    } catch (Resources.NotFoundException e) {
                        throw new ThemeException(e);
                    } catch (OutOfMemoryError e) {
                        onOutOfMemory();
                    }
                }
                throw new ThemeException(key + " - " + pkg + " > " + item);
            }
        } else {
            throw new ThemeException(key + " - " + pkg + " > " + item);
        }

        return res;
    }

    protected float getDimen(String key, float defValue) {
        float res;
        try {
            res = getDimen(key);
        } catch (ThemeException e) {
            res = defValue;
            e.printStackTrace();
        }
        return res;
    }

}
