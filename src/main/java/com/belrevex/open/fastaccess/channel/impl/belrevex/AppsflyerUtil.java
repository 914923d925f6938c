package com.belrevex.open.fastaccess.channel.impl.belrevex;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.util.LogUtil;

import java.util.Map;

/**
 * AppsFlyer attribution. No AppsFlyer SDK is in this build: start and each event are only logged.
 */
public class AppsflyerUtil {

	public static void start(Context context) {
		LogUtil.i("Appsflyer start: no AppsFlyer SDK-----------------------------");
	}

	/**
	 * eventValues is only printed; it may be null and is neither read nor kept.
	 */
	public static void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
		LogUtil.i("Appsflyer logEvent-----------------------------" + eventName + "--" + eventValues);
	}
}
