/*
 * Reads the active network from ConnectivityManager, treating any failure to get it as no network.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class APNUtil {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Must be connected, not merely connecting; no manager or an exception also gives false.
        return info != null && info.isConnected();
    }

    /**
     * Name of the active network ("WIFI", "MOBILE", ...), or "unknown" when there is none.
     */
    public static String getNetwork(Activity activity) {
        NetworkInfo info = getActiveNetworkInfo(activity);
        // Type name as reported by NetworkInfo, for example "WIFI" or "MOBILE".
        return info == null ? "unknown" : info.getTypeName();
    }

    /**
     * Returns null instead of throwing, so both public methods fall back to false or "unknown".
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            LogUtil.w("getActiveNetworkInfo", e);
            return null;
        }
    }
}
