package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Spinner with a message, shown while an HttpTask runs.
 */
public class MyProgressDialog extends ProgressDialog {

    public MyProgressDialog(Activity activity, String message) {
        super(activity);
        setMessage(message);
        // Neither back nor a tap outside closes it; whoever shows it must dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
