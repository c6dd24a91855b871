package com.mivavan.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.mivavan.common.R;
import com.mivavan.common.utils.Intents;

public class AdDialog {

    /**
     * Promotes the app pkg to an unlicensed install that lacks it: its icon, label and description,
     * with a Download button that opens its market page.
     */
    public static void showPromotingApp(final Activity activity, final String pkg, int descRes, int labelRes, int iconRes,
            boolean isInvalidLicense) {
        // Nothing is shown when the license is valid or pkg is already installed.
        if (isInvalidLicense && !Intents.existApp(activity, pkg)) {
            new AlertDialog.Builder(activity)
                    .setIcon(iconRes)
                    .setTitle(labelRes)
                    .setMessage(descRes)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intents.startMarketAppActivity(activity, pkg);
                        }
                    }).show();
        }
    }

    /**
     * Launches the app named by pkgRes when it is installed, else introduces it with a Download
     * button.
     */
    public static void launchOrShowApp(Activity activity, int nameRes, int descRes, int iconRes, int pkgRes) {
        // iconRes is not passed on, so it has no effect here.
        Intents.launchOrIntroduceApp(activity, nameRes, descRes, pkgRes);
    }

    public static void showGoProDialog(Activity activity, String proPkg) {
        // Uses the stock pro title and alert text.
        showGoProDialog(activity, R.string.pro_version, R.string.pro_alert, proPkg);
    }

    /**
     * The upgrade dialog: its Go Pro button opens the market page of proPkg.
     */
    public static void showGoProDialog(final Activity activity, int titleRes, int msgRes, final String proPkg) {
        // Cancel has no listener, so it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(msgRes)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.go_pro, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intents.startMarketAppActivity(activity, proPkg);
                    }
                }).show();
    }
}
