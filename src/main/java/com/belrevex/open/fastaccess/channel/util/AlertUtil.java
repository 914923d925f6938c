/*
 * Builds and shows a two-button AlertDialog whose buttons forward to View click listeners.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

public class AlertUtil {

    /**
     * Shows a two-button dialog; each button closes it and then runs its listener (with a null
     * view).
     */
    public static AlertDialog showAlertDialog(Activity activity, boolean cancelable, String title,
                                              final View.OnClickListener positiveListener, String positiveText,
                                              final View.OnClickListener negativeListener, String negativeText,
                                              String message) {
        // The dialog is shown here, so this must run on a thread with a Looper, normally the UI
        // thread; the returned dialog is already visible.
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    // AlertDialog dismisses itself on a button press, then this runs.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (positiveListener != null) {
                            // Passes a null View, so listeners must not use their argument.
                            positiveListener.onClick(null);
                        }
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null listener is allowed; the button then only closes the dialog.
                        if (negativeListener != null) {
                            negativeListener.onClick(null);
                        }
                    }
                })
                .show();
    }
}
