// Stand-in for the quaberia ugpay SDK's com.quaberia.ugpay.utils.LogUtils: writes to android.util.Log
// when the caller's debug flag is on.
package com.quaberia.ugpay.utils;

import android.util.Log;

public class LogUtils {
    public static void d(String tag, String msg, boolean debug) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg, boolean debug) {
        if (debug) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr, boolean debug) {
        if (debug) {
            Log.e(tag, msg, tr);
        }
    }
}
