// Stand-in for ReYun SolarEngine's com.reyun.solar.engine.SolarEngineManager: it keeps the super
// properties in memory and writes each call to the log (tag "SolarEngine"); nothing goes over the network.
package com.reyun.solar.engine;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SolarEngineManager {
    private static final String TAG = "SolarEngine";
    private static final SolarEngineManager instance = new SolarEngineManager();
    private final Map<String, String> superProperties = new HashMap<String, String>();

    public static SolarEngineManager getInstance() {
        return instance;
    }

    public void initialize(Context context, String appKey, String channel, SolarEngineConfig config) {
        Log.i(TAG, "initialize appKey=" + appKey + " channel=" + channel + " debug=" + config.debug);
    }

    public void setSuperProperties(Context context, String key, String value) {
        superProperties.put(key, value);
        Log.i(TAG, "setSuperProperties " + key + "=" + value);
    }

    public void unsetSuperProperty(Context context, String key) {
        superProperties.remove(key);
        Log.i(TAG, "unsetSuperProperty " + key);
    }

    public void clearSuperProperties(Context context) {
        superProperties.clear();
        Log.i(TAG, "clearSuperProperties");
    }

    public void track(String transId, double currencyAmount, String currencyType, String payType, String iapName,
                      String iapId, int iapCount, int payStatus, String payLabel) {
        Log.i(TAG, "track pay transId=" + transId + " amount=" + currencyAmount + " " + currencyType
                + " payType=" + payType + " iap=" + iapName + "/" + iapId + " x" + iapCount
                + " status=" + payStatus + " label=" + payLabel + " super=" + superProperties);
    }

    public void track(String eventName, JSONObject eventValue) {
        Log.i(TAG, "track " + eventName + " " + eventValue + " super=" + superProperties);
    }
}
