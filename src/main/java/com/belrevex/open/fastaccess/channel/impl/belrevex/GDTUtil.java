/*
 * Stands in for GDT ad reporting: each hook writes one log line and nothing else. Init and launch
 * take no effect beyond the log, so call order does not matter here.
 */
package com.belrevex.open.fastaccess.channel.impl.belrevex;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.ChannelInfo;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * GDT (Tencent ads) reporting. No GDT SDK is in this build: each event is only logged.
 */
public class GDTUtil {

	/**
	 * Neither the context nor channelInfo is read.
	 */
	public static void init(Context context, ChannelInfo channelInfo) {
		LogUtil.i("GDT init: no GDT SDK-----------------------------");
	}

	public static void register(String loginType, boolean isSuccess) {
		LogUtil.i("GDT registerEvent-----------------------------" + isSuccess + "--" + loginType);
	}

	public static void openCashier(PayParams payParams) {
		// payParams must not be null: getItemName is called on it to build the log line.
		LogUtil.i("GDT openCashier-----------------------------" + payParams.getItemName());
	}

	public static void pay(PayParams payParams, boolean isSuccess) {
		// Also dereferences payParams, so a null one throws a NullPointerException here.
		LogUtil.i("GDT payEvent-----------------------------" + payParams.getItemName() + "----" + isSuccess);
	}

	/**
	 * The level is logged as given; no range is checked.
	 */
	public static void levelUpdate(int level) {
		LogUtil.i("GDT upgradeEvent-----------------------------" + level);
	}

	public static void createRole(String roleName) {
		LogUtil.i("GDT roleEvent-----------------------------" + roleName);
	}

	public static void customEvent(String action) {
		LogUtil.i("GDT customEvent-----------------------------" + action);
	}

	public static void launchApp() {
		LogUtil.i("GDT launchApp-----------------------------");
	}
}
