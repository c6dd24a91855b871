/*
 * Millisecond time helpers, chiefly a relative timestamp formatter that picks a finer or coarser
 * pattern by how far back a time lies.
 */
package com.mivavan.secretbox.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    public static final long DAY = 24l * 3600l * 1000l;
    public static final long WEEK = DAY * 7l;
    public static final long MONTH = DAY * 365l;

    public static final DateFormat DAY_FORMAT = new SimpleDateFormat("KK:mm a");
    public static final DateFormat WEEK_FORMAT = new SimpleDateFormat("EEE, KK:mm a");
    public static final DateFormat MONTH_FORMAT = new SimpleDateFormat("MM/dd KK:mm a");
    public static final DateFormat FULL_FORMAT = new SimpleDateFormat("yy/MM/dd KK:mm a");

    public static Calendar fromMilisecond(long miliseconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(miliseconds);
        return cal;
    }

    /**
     * Times within a day show only the clock, within a week the weekday is added, then month and
     * day, and beyond MONTH the two-digit year too. A future time gives a negative diff and the
     * clock-only form.
     */
    public static String formatTimeAgo(long time) {
        long diff = getTime() - time;
        Date date = new Date(time);
        return diff < DAY ? DAY_FORMAT.format(date) : (diff < WEEK ? WEEK_FORMAT.format(date)
                : (diff < MONTH ? MONTH_FORMAT.format(date) : FULL_FORMAT.format(date)));
    }

    public static long getTime() {
        return new Date().getTime();
    }
}
