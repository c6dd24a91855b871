/*
 * Static helpers that show toasts, titled message and error dialogs, a loading spinner, yes/no
 * confirmations and a report-or-cancel error prompt, all built on the given Context. Overloads
 * taking resource ids resolve them to strings and delegate to the string versions. The toast,
 * message and error helpers do nothing for a null context. showProgress and showConfirm read
 * strings from the context straight away, so they need a non-null one. tryDismiss closes a dialog
 * that may already be gone, such as the one returned by showProgress.
 */
package com.mivavan.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mivavan.common.R;
import com.mivavan.common.utils.Intents;

public class DialogUtil {

    public static void showToast(Context context, int message_id) {
        if (context != null) {
            android.widget.Toast.makeText(context, message_id, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, String message) {
        if (context != null) {
            android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The null check happens before getString, so a null context never reaches the resource
     * lookups.
     */
    public static void showMessage(Context context, int titleResId, int msgResId) {
        if (context != null) {
            showMessage(context, context.getString(titleResId), context.getString(msgResId));
        }
    }

    public static void showMessage(Context context, String title, String message) {
        if (context != null) {
            // The dialog can be closed by touching outside it, or by its single OK button, which
            // only dismisses it.
            AlertDialog alert = new AlertDialog.Builder(context).create();
            alert.setCanceledOnTouchOutside(true);
            alert.setTitle(title);
            alert.setMessage(message);
            alert.setButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
        }
    }

    /**
     * The title is always the shared error string resource; only the body varies.
     */
    public static void showError(Context context, int messageResId) {
        if (context != null) {
            showMessage(context, context.getString(R.string.error), context.getString(messageResId));
        }
    }

    public static void showError(Context context, String message) {
        if (context != null) {
            showMessage(context, context.getString(R.string.error), message);
        }
    }

    /**
     * The caller owns the returned dialog and must dismiss it, for example through tryDismiss.
     */
    public static ProgressDialog showProgress(Context context) {
        return ProgressDialog.show(context, null, context.getString(R.string.loading));
    }

    public static void showConfirm(Context context, int titleResId, int messageResId,
            DialogInterface.OnClickListener buttonClickListener) {
        showConfirm(context, context.getString(titleResId), context.getString(messageResId),
                buttonClickListener);
    }

    /**
     * The same listener serves both buttons, so it must tell yes from no by the which argument:
     * BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public static void showConfirm(Context context, String title, String message,
            DialogInterface.OnClickListener buttonClickListener) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.yes),
                buttonClickListener);
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.no),
                buttonClickListener);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.show();
    }

    public static void showConfirm(Context context, int titleResId, int messageResId,
            final Runnable okTask, final Runnable cancelTask) {

        // No runs cancelTask, if given, then dismisses. Yes runs okTask, if given. Either task may
        // be null, and any other which value is ignored.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        if (cancelTask != null) {
                            cancelTask.run();
                        }
                        dialog.dismiss();
                        break;

                    case DialogInterface.BUTTON_POSITIVE:
                        if (okTask != null) {
                            okTask.run();
                        }
                        break;
                }
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.yes),
                onClickListener);
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.no),
                onClickListener);
        // getText keeps any styling in the resources, unlike the getString calls in the other
        // overloads.
        dialog.setTitle(context.getText(titleResId));
        dialog.setMessage(context.getText(messageResId));
        dialog.show();
    }

    public static void showErrorMessageWithGoReport(final Context context, String message,
            Throwable exception) {
        // The report button opens the support URL resource. Cancel has no listener, so it only
        // closes the dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.report, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intents.openUrl(context, R.string.support_url);
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }
    
    /**
     * Skips null or hidden dialogs and swallows any exception from dismiss, so it can be called
     * during teardown without checking state.
     */
    public static void tryDismiss(Dialog dialog){
        try{
            if (dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
        }catch (Exception ex){
        }
    }
}
