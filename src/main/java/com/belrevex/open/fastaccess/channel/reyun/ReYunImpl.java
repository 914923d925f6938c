/*
 * Wraps the SolarEngine SDK's singleton manager behind static methods that set super properties
 * and report payments and named events. init builds a debug-mode config, initializes the manager
 * and only then sets a shared flag. Every other method checks that flag first, so anything called
 * before init has completed quietly does nothing. The three tracking methods are synchronized on
 * the class, while the super-property methods are not.
 */
package com.belrevex.open.fastaccess.channel.reyun;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.reyun.solar.engine.SolarEngineConfig;
import com.reyun.solar.engine.SolarEngineManager;

import org.json.JSONObject;

public class ReYunImpl {
    /**
     * Set only by init; nothing in this class sets it back to false.
     */
    private static boolean hasReYun = false;

    public static void init(Context context, String appKey, String channel) {
        // 基础参数设置
        SolarEngineConfig config = new SolarEngineConfig.Builder()
                .withDebug()
                .build();
        SolarEngineManager solarEngineManager = SolarEngineManager.getInstance();
        // If initialize throws, the flag below is never set and later calls stay no-ops.
        solarEngineManager.initialize(context, appKey, channel, config);
        //注册SDK，开启应用内上报事件
        hasReYun = true;
    }

    public static void setSuperProperty(Context context, String key,String value) {
        if (hasReYun) {
            SolarEngineManager.getInstance().setSuperProperties(context, key,value);
        }
    }

    public static void unsetSuperProperty(Context context, String property) {
        if (hasReYun) {
            SolarEngineManager.getInstance().unsetSuperProperty(context,property);
        }
    }

    public static void clearSuperProperties(Context context) {
        if (hasReYun) {
            SolarEngineManager.getInstance().clearSuperProperties(context);
        }
    }

    public synchronized static void trackPay(String transid, double currencyamount, String currencytype, String paytype,
                                             String iapname, String iapid, int iapcount, int paystatus, String paylabel) {
        if (hasReYun) {
            SolarEngineManager.getInstance().track(transid, currencyamount, currencytype, paytype, iapname, iapid, iapcount, paystatus, paylabel);
        }
    }

    public synchronized static void track(String eventName, JSONObject eventValue) {
        if (hasReYun) {
            LogUtil.reyun("reyun send EventName=" + eventName + ", EventValue= " + eventValue);
            SolarEngineManager.getInstance().track(eventName,eventValue);
        }
    }

    public synchronized static void track(String eventName) {
        if (hasReYun) {
            // Sends an empty JSONObject as the event value and, unlike the two-argument track,
            // writes no log line.
            SolarEngineManager.getInstance().track(eventName, new JSONObject());
        }
    }


}
