/*
 * Thin logging wrapper that writes under one fixed tag, and only while the static debug flag is
 * true.
 */
package com.mivavan.secretbox.util;

import android.util.Log;

public class L {
    private static boolean debug = true;

    /**
     * Formats only when arguments are given, so a bare message may contain percent signs; d below
     * logs at verbose level.
     */
    public static void e(String msg, Object... args) {
        if (debug) {
            if (args == null || args.length == 0) {
                Log.e("MyBox", msg);
            } else {
                Log.e("MyBox", String.format(msg, args));

            }
        }
    }

    public static void d(String msg, Object... args) {
        if (debug) {
            if (args == null || args.length == 0) {
                Log.v("MyBox", msg);
            } else {
                Log.v("MyBox", String.format(msg, args));

            }
        }
    }
}
