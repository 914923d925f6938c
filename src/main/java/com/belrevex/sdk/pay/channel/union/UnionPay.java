/*
 * Gets a UnionPay transaction number from the charge API's get_union_tn.hl endpoint, using the
 * amount and callback info on HLPaySDK.instance. It then launches the UnionPay payment control
 * with that number through UPPayAssistEx.startPay. Failures show toasts or are only logged.
 */
package com.belrevex.sdk.pay.channel.union;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.channel.AbstractChannelPay;
import com.unionpay.UPPayAssistEx;

import java.net.URLEncoder;

public class UnionPay extends AbstractChannelPay {

	@Override
	public void process(final Activity activity) {
		int amount = HLPaySDK.instance.amount;
		String callBackInfo = HLPaySDK.instance.callBackInfo;
		String chargeOpenApiUrl = HLPaySDK.instance.buildPackageInfo.getChargeOpenApiUrl();
		// Unlike the other channels, the notify address is this fixed validate_union.hl endpoint
		// rather than one built by getNotifyUrl.
		String notifyUrl = chargeOpenApiUrl + "/validate_union.hl";
		String url = chargeOpenApiUrl + "/get_union_tn.hl?callbackInfo=" + URLEncoder.encode(callBackInfo) + "&txnAmt=" + amount + "&notifyUrl=" + notifyUrl;
		AsyncHttpResponse cb = new AsyncHttpResponse() {
			@Override
			public void getMsg(int status, String msg) {
				try {
					if (1 == status) {
					if (!Util.checkHttpResponse(msg)) {
							BelrevexToast.makeText(activity, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();
							return;
						}
						Log.d("fastaccess", "请求结果：" + msg);
						JSONObject json = JSONObject.parseObject(msg);
						int code = json.getIntValue("code");
						// Only code 1 starts payment; any other code returns silently with no
						// message to the user.
						if (code == 1) {
							String serverMode = "00";
							String tn = json.getString("tn");
							int result = UPPayAssistEx.startPay(activity, null, null, tn, serverMode);
							// As the log text states, a result of -1 means the payment control is
							// not installed, so the user is told to install it.
							if (result == -1) {
								LogUtil.e( "手机终端尚未安装支付控件，需要先安装支付控件");
								BelrevexToast.makeText(activity, "手机终端尚未安装支付控件，需要先安装支付控件", Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						BelrevexToast
								.makeText(activity, "请求失败，status=" + status, Toast.LENGTH_LONG)
								.show();
					}
				} catch (Exception e) {
					// Parsing or launch exceptions are only logged.
					LogUtil.e(e.getMessage(), e);
				}
			}
		};
		new HttpTask(activity, cb).setUrl(url).executeOnHttpTaskExecutor();
	}

}
