/*
 * Decides when to ask the user to rate the app, from a persisted score and the time since the
 * first start. init loads tuning integers from resources and opens the preferences once. Callers
 * then raise or lower the score through iAmHappy and iAmUnlucky. rate shows a three-button dialog
 * when isDisplay allows it. Each "never" press raises a persisted counter, which pushes the next
 * prompt back by one reactivation cycle. getInstance() without a context returns null until init
 * has run.
 */
package com.mivavan.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mivavan.common.R;
import com.mivavan.common.pref.MCIntegerPreference;
import com.mivavan.common.pref.MCLongPreference;

import java.util.Date;

public final class AmIHappy {
    /**
     * Single shared instance, created by the first init call.
     */
    private static AmIHappy instance = null;

    private int learnPeriod;
    private int happyFactor;
    private int unluckyFactor;
    private int reactivateCyle;
    private int displayRate;
    private int threashold;

    /**
     * Time of the first init in epoch milliseconds, read from a preference.
     */
    private long startDate;

    private MCIntegerPreference score;
    private MCIntegerPreference disableCount;

    Context context;

    private AmIHappy() {
    }

    /**
     * Clears only the score; the disable count and start date are kept.
     */
    public void reset() {
        score.clearValue();
    }

    public void iAmHappy() {
        score.setValue(score.getValue(0) + happyFactor);
    }

    public void iAmUnlucky() {
        score.setValue(score.getValue(0) - unluckyFactor);
    }

    /**
     * Returns true only when the dialog was shown. Any Throwable, for example from preferences
     * left null by a failed init, yields false. Every button finishes the activity.
     */
    public boolean rate(final Activity activity) {
        boolean result = false;
        try {
            if (isDisplay()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.amihappy_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.amihappy_yes, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                Intents.startMarketAppActivity(activity, activity.getPackageName());
                                activity.finish();
                            }
                        })

                        .setNeutralButton(R.string.amihappy_no_later, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                                activity.finish();
                            }
                        })

                        .setNegativeButton(R.string.amihappy_no_never, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // "Never" adds one cycle to the wait used by isDisplay.
                                disableCount.setValue(disableCount.getValue(0) + 1);
                                dialog.cancel();
                                activity.finish();
                            }
                        });
               AlertDialog alert = builder.create();
                alert.show();
                result = true;
            }
        } catch (Throwable e){

        }

        return result;
    }

    /**
     * Needs score ≥ threshold and enough elapsed days, then rolls a random number in [0, 100) that
     * must not exceed displayRate. Example: learnPeriod 10, two "never" presses, reactivate cycle
     * 5 gives (10 + 2*5) = 20 days. With displayRate 30 the dialog then shows about 30% of the
     * times this is checked, and with 100 it always shows.
     */
    private boolean isDisplay() {
        boolean display = false;
        // condition 1: score
        if (score.getValue(0) >= threashold) {
            // condition2: learning period
            long aday = 24 * 60 * 60 * 1000;
            long minPeriod = new Date().getTime() - startDate;
            if (minPeriod >= (learnPeriod + disableCount.getValue(0) * reactivateCyle) * aday) {
                display = !((Math.random() * 100) > displayRate);
            }
        }
        return display;
    }

    /**
     * Only the first call does any work; later calls and their contexts are ignored. The start
     * date preference is read with "now" as default and written back, so the first launch time is
     * stored and kept across restarts. If a resource lookup throws, the fields after it keep their
     * defaults.
     */
    public static final void init(Context context) {
        if (instance == null) {
            instance = new AmIHappy();
            instance.context = context;
            try {
                instance.learnPeriod = context.getResources().getInteger(R.integer.amihappy_learn_period);
                instance.happyFactor = context.getResources().getInteger(R.integer.amihappy_happy_factor);
                instance.unluckyFactor = context.getResources().getInteger(R.integer.amihappy_unhappy_factor);
                instance.reactivateCyle = context.getResources().getInteger(R.integer.amihappy_reactivate_cycle);
                instance.displayRate = context.getResources().getInteger(R.integer.amihappy_display_rate);
                instance.threashold = context.getResources().getInteger(R.integer.amihappy_accept_threshold);

                MCLongPreference startDate = new MCLongPreference(context, R.string.amihappy_start_date);
                instance.startDate = startDate.getValue(new Date().getTime());
                startDate.setValue(instance.startDate);
                instance.score = new MCIntegerPreference(context, R.string.amihappy_score);
                instance.disableCount = new MCIntegerPreference(context, R.string.amihappy_disable);
            } catch (Throwable t) {

            }
        }
    }

    public static final AmIHappy getInstance() {
        return instance;
    }

    /**
     * Runs init first, so this never returns null unless init itself failed to construct.
     */
    public static final AmIHappy getInstance(Context context) {
        init(context);
        return instance;
    }
}
