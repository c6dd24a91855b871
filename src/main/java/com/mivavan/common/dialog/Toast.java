/*
 * Shows short toasts from a string resource, a plain string, or a format resource filled with
 * arguments through Context.getString. Each overload does nothing when the context is null.
 */
package com.mivavan.common.dialog;

import android.content.Context;

public class Toast {
    
    public static void showToast(Context c, int id) {
        if (c != null) {
            android.widget.Toast.makeText(c, id, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context c, String s) {
        if (c != null) {
            android.widget.Toast.makeText(c, s, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context c, int id, Object... s) {
        if (c != null) {
            android.widget.Toast.makeText(c, c.getString(id, s), android.widget.Toast.LENGTH_SHORT).show();
        }
    }
}
