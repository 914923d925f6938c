/*
 * Shows an alert that cannot be cancelled; its one button has no listener, so pressing it only
 * closes the dialog.
 */
package com.belrevex.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * One-button prompts.
 */
public class DialogUtils {

    public static void showPrompt(Activity activity, String msg, String btn) {
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(btn, null)
                .show();
    }
}
