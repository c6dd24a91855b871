/*
 * Supplies the conversation screen's theme: an activity background plus color, size, style and
 * font for the body and date text of incoming and outgoing SMS and call items. load() runs
 * CommonTheme.load() first, then reads the conversation keys in order; a ThemeException from any
 * of them stops the rest and makes load() return 1. The four item backgrounds are not filled by
 * load(); their getters perform the lookup each time they are called, so a caller gets whatever
 * the theme resolves at that moment.
 */
package com.mivavan.secretbox.theme;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.mivavan.common.theme.ThemeException;
import com.mivavan.common.theme.ThemeManager;

public class ConvTheme extends CommonTheme {
    /**
     * Filled from the key "conv_background", not from a key matching the field's name.
     */
    public Drawable activity_background;

    public int conv_item_in_sms_text_color;
    public float conv_item_in_sms_text_size;
    public int conv_item_in_sms_text_style;
    public Typeface conv_item_in_sms_text_font;
    public int conv_item_out_sms_text_color;
    public float conv_item_out_sms_text_size;
    public int conv_item_out_sms_text_style;
    public Typeface conv_item_out_sms_text_font;
    public int conv_item_in_call_text_color;
    public float conv_item_in_call_text_size;
    public int conv_item_in_call_text_style;
    public Typeface conv_item_in_call_text_font;
    public int conv_item_out_call_text_color;
    public float conv_item_out_call_text_size;
    public int conv_item_out_call_text_style;
    public Typeface conv_item_out_call_text_font;

    public int conv_item_in_sms_date_text_color;
    public float conv_item_in_sms_date_text_size;
    public Typeface conv_item_in_sms_date_text_font;
    public int conv_item_in_sms_date_text_style;
    public int conv_item_out_sms_date_text_color;
    public float conv_item_out_sms_date_text_size;
    public Typeface conv_item_out_sms_date_text_font;
    public int conv_item_out_sms_date_text_style;

    public int conv_item_in_call_date_text_color;
    public float conv_item_in_call_date_text_size;
    public Typeface conv_item_in_call_date_text_font;
    public int conv_item_in_call_date_text_style;
    public int conv_item_out_call_date_text_color;
    public float conv_item_out_call_date_text_size;
    public Typeface conv_item_out_call_date_text_font;
    public int conv_item_out_call_date_text_style;

    private Drawable conv_item_in_sms_background;
    private Drawable conv_item_out_sms_background;
    private Drawable conv_item_in_call_background;
    private Drawable conv_item_out_call_background;

    /**
     * Skips CommonTheme's color setup, so defaultSubColor is 0 if load() runs on such an instance
     * and a date color key is absent.
     */
    public ConvTheme() {
    }

    public ConvTheme(ThemeManager themeManager) throws ThemeException {
        super(themeManager);
    }

    /**
     * Looks the key up on every call instead of reading a field set in load(), with null as the
     * fallback.
     */
    public Drawable getConv_item_in_sms_background() {
        return getDrawable("conv_item_in_sms_background", null);
    }

    public Drawable getConv_item_out_sms_background() {
        return getDrawable("conv_item_out_sms_background", null);
    }

    public Drawable getConv_item_in_call_background() {
        return getDrawable("conv_item_in_call_background", null);
    }

    public Drawable getConv_item_out_call_background() {
        return getDrawable("conv_item_out_call_background", null);
    }

    @Override
    public int load() {
        try {
            super.load();
            activity_background = getDrawable("conv_background", null);
            // Same key and null fallback as in CommonTheme.load(); the field ends up holding this
            // second lookup's result.
            edittext_background = getDrawable("edittext_background", null);

            // Body text colors use the one-argument getColor with no fallback, whereas the date
            // colors below fall back to defaultSubColor.
            conv_item_in_sms_text_color = getColor("conv_item_in_sms_text_color");
            conv_item_in_sms_text_size = getDimen("conv_item_in_sms_text_size");
            // Styles are read as plain integers through getInteger, while ContactListTheme reads
            // its styles through getTypefaceStyle.
            conv_item_in_sms_text_style = getInteger("conv_item_in_sms_text_style");
            conv_item_in_sms_text_font = getTypeface("conv_item_in_sms_text_font");
            conv_item_out_sms_text_color = getColor("conv_item_out_sms_text_color");
            conv_item_out_sms_text_size = getDimen("conv_item_out_sms_text_size");
            conv_item_out_sms_text_style = getInteger("conv_item_out_sms_text_style");
            conv_item_out_sms_text_font = getTypeface("conv_item_out_sms_text_font");
            conv_item_in_call_text_color = getColor("conv_item_in_call_text_color");
            conv_item_in_call_text_size = getDimen("conv_item_in_call_text_size");
            conv_item_in_call_text_style = getInteger("conv_item_in_call_text_style");
            conv_item_in_call_text_font = getTypeface("conv_item_in_call_text_font");
            conv_item_out_call_text_color = getColor("conv_item_out_call_text_color");
            conv_item_out_call_text_size = getDimen("conv_item_out_call_text_size");
            conv_item_out_call_text_style = getInteger("conv_item_out_call_text_style");
            conv_item_out_call_text_font = getTypeface("conv_item_out_call_text_font");

            // Date groups read font before style; the order only matters for which fields are
            // already set if a lookup throws.
            conv_item_in_sms_date_text_color = getColor("conv_item_in_sms_date_text_color", defaultSubColor);
            conv_item_in_sms_date_text_size = getDimen("conv_item_in_sms_date_text_size");
            conv_item_in_sms_date_text_font = getTypeface("conv_item_in_sms_date_text_font");
            conv_item_in_sms_date_text_style = getInteger("conv_item_in_sms_date_text_style");
            conv_item_out_sms_date_text_color = getColor("conv_item_out_sms_date_text_color", defaultSubColor);
            conv_item_out_sms_date_text_size = getDimen("conv_item_out_sms_date_text_size");
            conv_item_out_sms_date_text_font = getTypeface("conv_item_out_sms_date_text_font");
            conv_item_out_sms_date_text_style = getInteger("conv_item_out_sms_date_text_style");

            conv_item_in_call_date_text_color = getColor("conv_item_in_call_date_text_color", defaultSubColor);
            conv_item_in_call_date_text_size = getDimen("conv_item_in_call_date_text_size");
            conv_item_in_call_date_text_font = getTypeface("conv_item_in_call_date_text_font");
            conv_item_in_call_date_text_style = getInteger("conv_item_in_call_date_text_style");
            conv_item_out_call_date_text_color = getColor("conv_item_out_call_date_text_color", defaultSubColor);
            conv_item_out_call_date_text_size = getDimen("conv_item_out_call_date_text_size");
            conv_item_out_call_date_text_font = getTypeface("conv_item_out_call_date_text_font");
            conv_item_out_call_date_text_style = getInteger("conv_item_out_call_date_text_style");

        } catch (ThemeException e) {
            // Fields not yet reached keep earlier values (0 or null on a first load); the returned
            // 1 is not checked by SMSThemeManager.loadChosenTheme, which caches the theme anyway.
            e.printStackTrace();
            return 1;
        }
        // Returned only after all conversation lookups completed.
        return 0;
    }

}
