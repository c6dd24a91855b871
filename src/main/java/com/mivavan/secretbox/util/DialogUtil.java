package com.mivavan.secretbox.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.mivavan.common.dialog.AdDialog;
import com.mivavan.secretbox.R;

public class DialogUtil {

    /** Shows the upgrade dialog, whose button opens the market page of proPkg. */
    public static void createGoProDialog(Activity activity, String proPkg) {
        AdDialog.showGoProDialog(activity, proPkg);
    }

    /** The confirmation for removing a number; the caller adds the buttons. */
    public static AlertDialog.Builder removeNumberDialog(Context context) {
        // Returns the builder, not a shown dialog, so the caller can add buttons before calling
        // show().
        return new AlertDialog.Builder(context).setTitle(R.string.remove_number);
    }

    /** The chooser for the default number; the caller adds the list. */
    public static AlertDialog.Builder chooseNumberDialog(Context context) {
        // Returns the builder so the caller can add the number list before showing it.
        return new AlertDialog.Builder(context).setTitle(R.string.choose_number);
    }
}
