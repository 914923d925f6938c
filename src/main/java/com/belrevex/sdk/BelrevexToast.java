package com.belrevex.sdk;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * The SDK's toast, shown in the middle of the screen.
 */
public class BelrevexToast {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        // This replaces the default bottom position; zero offsets keep the toast exactly centred.
        // The caller still has to call show().
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }
}
