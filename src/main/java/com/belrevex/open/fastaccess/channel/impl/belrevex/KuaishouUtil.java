/*
 * Stands in for Kuaishou reporting: hasKuaishou answers false and every other hook only logs. The
 * lifecycle hooks (onPause, onResume) ignore their context.
 */
package com.belrevex.open.fastaccess.channel.impl.belrevex;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.ChannelInfo;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * Kuaishou reporting. No Kuaishou SDK is in this build, so hasKuaishou is false and the events
 * are only logged.
 */
public class KuaishouUtil {

	/**
	 * Always false, so callers that check it first never reach the other Kuaishou hooks.
	 */
	public static boolean hasKuaishou(Context context, JSONObject extendInfo) {
		LogUtil.i("Kuaishou: no Kuaishou SDK-----------------------------");
		return false;
	}

	public static void init(Context context, ChannelInfo channelInfo) {
		LogUtil.i("Kuaishou init-----------------------------");
	}

	public static void onAppActive() {
		LogUtil.i("Kuaishou onAppActive-----------------------------");
	}

	public static void onRegister() {
		LogUtil.i("Kuaishou onRegister-----------------------------");
	}

	public static void onPay(PayParams payParams) {
		// payParams must not be null: getItemName is read from it for the log.
		LogUtil.i("Kuaishou onPay-----------------------------" + payParams.getItemName());
	}

	public static void onPause(Context context) {
		LogUtil.i("Kuaishou onPause-----------------------------");
	}

	public static void onResume(Context context) {
		LogUtil.i("Kuaishou onResume-----------------------------");
	}
}
