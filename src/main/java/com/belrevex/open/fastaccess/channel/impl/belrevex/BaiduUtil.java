/*
 * Stands in for Baidu conversion reporting: each hook only writes a log line and has no other
 * effect, so callers run on unchanged.
 */
package com.belrevex.open.fastaccess.channel.impl.belrevex;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * Baidu reporting. No Baidu SDK is in this build, so hasBaidu is false and the events are only
 * logged.
 */
public class BaiduUtil {

	/**
	 * Always false, so callers that gate Baidu work on it skip that work; neither argument is
	 * read.
	 */
	public static boolean hasBaidu(Context context, JSONObject extendInfo) {
		LogUtil.i("Baidu: no Baidu SDK-----------------------------");
		return false;
	}

	public static void onRegister(boolean isSuccess, String loginType, Long uid) {
		LogUtil.i("Baidu onRegister-----------------------------" + isSuccess + "--" + loginType + "--" + uid);
	}

	/**
	 * Only the order id and result are logged; payParams is never touched, so a null one passes.
	 */
	public static void onPay(PayParams payParams, String orderId, String result) {
		LogUtil.i("Baidu onPay-----------------------------" + orderId + "--" + result);
	}

	public static void setPrivacyStatus() {
		LogUtil.i("Baidu setPrivacyStatus-----------------------------");
	}

	/**
	 * Only the request code is logged; the permission arrays are not read.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		LogUtil.i("Baidu onRequestPermissionsResult-----------------------------" + requestCode);
	}
}
