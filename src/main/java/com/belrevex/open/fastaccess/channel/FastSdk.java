/*
 * Static facade the game calls instead of holding a channel object. The first call that supplies a
 * Context reads the package config through OldProcessApplicationImpl and wraps the single channel
 * implementation in a ChannelInterfaceProxyUnion; every later call reuses that one proxy for the
 * life of the process. Methods without a Context read the field directly, so they need an earlier
 * call with a Context, normally onCreate, or they throw NullPointerException.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.belrevex.open.fastaccess.channel.application.OldProcessApplicationImpl;
import com.belrevex.open.fastaccess.channel.impl.belrevex.BELREVEXChannelInterfaceImpl;

import java.util.Map;

/**
 * The game's entry to the SDK: one proxy around the belrevex channel, built from
 * assets/channel_config.json on first use (onCreate), and a static forward for each call.
 */
public class FastSdk {

    /**
     * Set once by proxy(Context) and never cleared or replaced.
     */
    private static ChannelInterfaceProxy proxy;

    /**
     * Synchronized so two first calls on different threads still build one proxy; only the Context
     * of the first call is used to read the config.
     */
    private static synchronized ChannelInterfaceProxy proxy(Context context) {
        if (proxy == null) {
            BuildPackageInfo buildPackageInfo = OldProcessApplicationImpl.getBuildPackageInfo(context);
            proxy = new ChannelInterfaceProxyUnion(new BELREVEXChannelInterfaceImpl(buildPackageInfo));
        }
        return proxy;
    }

    /**
     * The proxy reports init success or failure to the given InitCallback.
     */
    public static void onCreate(Activity activity, InitCallback initCallback) {
        proxy(activity).onCreate(activity, initCallback);
    }

    public static void onStart(Activity activity) {
        proxy(activity).onStart(activity);
    }

    public static void onStop(Activity activity) {
        proxy(activity).onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        proxy(activity).onDestroy(activity);
    }

    public static void onRestart(Activity activity) {
        proxy(activity).onRestart(activity);
    }

    public static void onPause(Activity activity) {
        proxy(activity).onPause(activity);
    }

    public static void onResume(Activity activity) {
        proxy(activity).onResume(activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        proxy(activity).onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        proxy(activity).onConfigurationChanged(activity, newConfig);
    }

    public static void onNewIntent(Intent intent) {
        proxy.onNewIntent(intent);
    }

    public static void onSaveInstanceState(Bundle outState) {
        proxy.onSaveInstanceState(outState);
    }

    public static void onBackPressed() {
        proxy.onBackPressed();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        proxy.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void login(Context context, Object param) {
        proxy(context).login(context, param);
    }

    public static void logout(Context context, Object param) {
        proxy(context).logout(context, param);
    }

    /**
     * The pay result arrives on payCallback, not as a return value.
     */
    public static void pay(Context context, PayParams payParams, PayCallback payCallback) {
        proxy(context).pay(context, payParams, payCallback);
    }

    public static void setUserExtData(Context context, Map<String, String> userExtData) {
        proxy(context).setUserExtData(context, userExtData);
    }

    public static void exit(Context context, Object param, ExitCallback exitCallback) {
        proxy(context).exit(context, param, exitCallback);
    }

    /**
     * Uses the callback package's LoginCallback type, not the old-style one of this package.
     */
    public static void setLoginCallback(com.belrevex.open.fastaccess.channel.callback.LoginCallback loginCallback) {
        proxy.setLoginCallback(loginCallback);
    }

    /**
     * Returns whatever the proxy reports for its channel.
     */
    public static ChannelInfo getChannelInfo() {
        return proxy.getChannelInfo();
    }
}
