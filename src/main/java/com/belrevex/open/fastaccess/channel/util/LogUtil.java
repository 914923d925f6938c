/*
 * Thin wrappers over android.util.Log. Each one passes msg through String.valueOf, so a null
 * message logs as "null" instead of reaching Log as null.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.util.Log;

/**
 * Logging of the channel layer, to android.util.Log. The one-argument forms use the tag
 * "fastaccess"; the two-string forms take the tag first.
 */
public class LogUtil {

    /**
     * Base tag; the bi and reyun forms append a suffix to it.
     */
    public static final String TAG = "fastaccess";

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    /**
     * Calling w(text, null) will not compile, since it matches both this and w(tag, msg); cast the
     * null.
     */
    public static void w(String msg, Throwable e) {
        Log.w(TAG, String.valueOf(msg), e);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * e(text, null) is ambiguous in the same way between this and e(tag, msg).
     */
    public static void e(String msg, Throwable e) {
        Log.e(TAG, String.valueOf(msg), e);
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    /** BI traffic (heartbeat, BI posts). */
    public static void bi(String msg) {
        // Tag "fastaccess_bi", so BI traffic can be filtered apart from other logs.
        Log.i(TAG + "_bi", String.valueOf(msg));
    }

    public static void bi(String msg, Throwable e) {
        // BI failures go out at warn level, not error.
        Log.w(TAG + "_bi", String.valueOf(msg), e);
    }

    /** ReYun reporting. */
    public static void reyun(String msg) {
        // Tag "fastaccess_reyun", logged at info level.
        Log.i(TAG + "_reyun", String.valueOf(msg));
    }
}
