/*
 * Static helpers that build and fire intents: starting activities, e-mail, market pages, URLs and
 * app settings, plus checks for installed packages and for intents that resolve. Most of them
 * catch Throwable and print the stack trace rather than propagate, so only the boolean-returning
 * ones report failure. launchOrIntroduceApp combines existApp and launchApp, and falls back to a
 * dialog that calls startMarketAppActivity.
 */
package com.mivavan.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.mivavan.common.R;

import java.util.List;

public class Intents {

    /**
     * True only when startActivity returned without throwing.
     */
    public static boolean startActivity(Context context, Class clazz) {
        boolean result = false;
        try {
            Intent intent = new Intent(context, clazz);
            context.startActivity(intent);
            result = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The request code comes back to the activity's onActivityResult.
     */
    public static boolean startActivity(Activity context, Class clazz, int request) {
        boolean result = false;
        try {
            Intent intent = new Intent(context, clazz);
            context.startActivityForResult(intent, request);
            result = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void startEmailIntent(Context context, String email, String subject, String content) {
        try {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
            // A new-task flag lets a non-Activity context such as an application or service start
            // the chooser.
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(emailIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public static void startMarketAppActivity(Context context, String packageName) {
        try {
            // The market URI is built from a format string resource with the package name
            // substituted.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.common_market_app_pattern, packageName)));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    public static void openUrl(Context context, String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void openUrl(Context context, int urlId) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(urlId)));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void startMarketDevActivity(Context context, String dev) {
        try {
            // Failures here are dropped without logging.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.common_market_dev_pattern, dev)));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Throwable t) {

        }
    }

    /**
     * Only builds the intent and does not start it; activityName is the class name that
     * ComponentName expects inside packageName.
     */
    public static Intent getLaunchIntent(String packageName, String activityName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // target the given activity of the given package
        ComponentName cn = new ComponentName(packageName, activityName);
        intent.setComponent(cn);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * No new-task flag here, since starting a for-result activity in a new task returns a
     * cancelled result at once.
     */
    public static void startMarketAppActivityForResult(Activity activity, String packageName, int id) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.common_market_app_pattern, packageName)));
            activity.startActivityForResult(i, id);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Tries the standard application-details settings screen first. If that throws, it falls back
     * to an explicit settings component with the package in a "pkg" extra. Errors from the
     * fallback are only logged.
     */
    public static void showPackageDetail(final Context activity, String packageName) {
        boolean result = false;
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + packageName));
            activity.startActivity(intent);
            result = true;
        } catch (Throwable e) {
            result = false;
            e.printStackTrace();
        }

        if (!result) {
            try {
                Intent intent = new Intent();
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("pkg", packageName);
                activity.startActivity(intent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a probe intent from action, MIME type and scheme, then asks the package manager
     * whether any activity accepts it. Empty scheme and empty type are simply left out, so with
     * both empty only the action is matched.
     */
    public static boolean isIntentAvailable(Context context, String action, String mimetype, String scheme) {
        final PackageManager packageManager = context.getPackageManager();

        final Intent intent = new Intent(action);

        if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(mimetype)) {
            // A placeholder URI with fixed host and path carries the scheme, because intent
            // filters match on the URI's scheme.
            Uri fakeUrl = Uri.parse(scheme + "://hyper" + "/faker");
            intent.setDataAndType(fakeUrl, mimetype);
        } else if (!TextUtils.isEmpty(scheme)) {
            Uri fakeUrl = Uri.parse(scheme + "://hyper" + "/faker");
            intent.setData(fakeUrl);
        } else if (!TextUtils.isEmpty(mimetype)) {
            intent.setType(mimetype);
        }

        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, which is
        // what startActivity would use.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * appPkgs are string resource ids of package names, tried in order. The first installed one
     * that launches ends the call. If launching throws, the next is tried. If none launch, a
     * dialog offers the download. A null or empty list does nothing.
     */
    public static void launchOrIntroduceApp(final Activity activity, int appName, int appDesc, final int... appPkgs) {
        if (appPkgs != null && appPkgs.length != 0) {
            for (int i : appPkgs) {
                String packageName = activity.getString(i);
                if (existApp(activity, packageName)) {
                    try {
                        launchApp(activity, packageName);
                        // done
                        return;
                    } catch (Throwable e) {

                    }

                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(appDesc)
                    .setTitle(appName)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The download always targets the first package in the list.
                            startMarketAppActivity(activity, activity.getString(appPkgs[0]));
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Exceptions propagate; launchOrIntroduceApp catches them and moves on to the next package.
     */
    public static void launchApp(Context context, String packageName) throws PackageManager.NameNotFoundException, ActivityNotFoundException {
        PackageManager pm = context.getPackageManager();

        Intent intent = pm.getLaunchIntentForPackage(packageName);
        context.startActivity(intent);

    }

    /**
     * True when getApplicationInfo finds the package; NameNotFoundException means not installed.
     */
    public static boolean existApp(Context context, String packageName) {
        boolean exist = false;
        PackageManager packageManager = context.getPackageManager();

        try {
            if (packageManager.getApplicationInfo(packageName, 0) != null){
                exist = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return exist;
    }
}
