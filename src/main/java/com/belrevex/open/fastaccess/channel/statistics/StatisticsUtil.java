package com.belrevex.open.fastaccess.channel.statistics;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * App statistics. No statistics SDK is in this build: the key and channel are kept and each
 * event is only logged.
 */
public class StatisticsUtil {

    /**
     * Set through setAppKey and setChannel and only printed by onCreate, so set them first to see
     * them logged.
     */
    private static String appKey;
    private static String channel;

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setChannel(String ch) {
        channel = ch;
    }

    public static void onCreate(Context context) {
        LogUtil.d("StatisticsUtil onCreate appKey=" + appKey + ", channel=" + channel);
    }

    public static void onPause(Context context) {
        LogUtil.d("StatisticsUtil onPause");
    }

    public static void onResume(Context context) {
        LogUtil.d("StatisticsUtil onResume");
    }

    /**
     * Logs only; no process is killed here.
     */
    public static void onKillProcess(Context context) {
        LogUtil.d("StatisticsUtil onKillProcess");
    }
}
