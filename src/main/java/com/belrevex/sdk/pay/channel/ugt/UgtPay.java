/*
 * Pays through the UG wallet in two steps. It first asks the charge API's getUgtOrderInfo.hl for
 * order data built from the fields on HLPaySDK.instance. A JSON reply with code 0 carries the
 * business content in its "msg" field, which is wrapped in an OrderInfo and passed to
 * PayManage.pay. That hand-off happens only when checkInstall finds the wallet app on the device.
 */
package com.belrevex.sdk.pay.channel.ugt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import com.quaberia.ugpay.PayManage;
import com.quaberia.ugpay.entity.OrderInfo;
import com.quaberia.ugpay.utils.app.AppUtils;

import java.net.URLEncoder;

public class UgtPay extends AbstractChannelPay {

	/**
	 * Request code handed to PayManage.pay with every order started here.
	 */
	public static final int UG_RequestCode = 10;

	@Override
	public void process(final Activity activity) {
		LogUtil.d("start UgtPay");
		int amount = HLPaySDK.instance.amount;
		String callBackInfo = HLPaySDK.instance.callBackInfo;
		String chargeOpenApiUrl = HLPaySDK.instance.buildPackageInfo.getChargeOpenApiUrl();
		// The notify path carries the channel id, so it reads "ugpay/" followed by that id.
		String notifyUrl = getNotifyUrl("ugpay/" + HLPaySDK.getChannelId());
		// The one-argument URLEncoder.encode uses the platform default charset, which on Android
		// is UTF-8.
		String itemName = URLEncoder.encode(HLPaySDK.instance.itemName);
		String url = chargeOpenApiUrl + "/getUgtOrderInfo.hl?callbackInfo=" + URLEncoder.encode(callBackInfo) + "&txnAmt=" + amount + "&notifyUrl=" + notifyUrl + "&itemName=" + itemName;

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
						// The "msg" field holds the error text when code is non-zero and the order
						// content when code is 0.
						String bizContent = json.getString("msg");
						int code = json.getIntValue("code");
						if(code != 0){
							Toast.makeText(activity, bizContent, Toast.LENGTH_SHORT).show();
							return;
						}
						OrderInfo orderInfo = new OrderInfo();
						orderInfo.setApp_id(HLPaySDK.instance.channelInfo.getUgt_appId());
						orderInfo.setBiz_content(bizContent);
						orderInfo.setCharset("utf-8");
					    orderInfo.setMemo(callBackInfo);
					    orderInfo.setService_type(0);
						// If the wallet is missing, checkInstall shows its dialog and returns
						// false at once. The order is then dropped, and the user must start the
						// payment again after installing.
						if(checkInstall(activity)){
							PayManage payManage = new PayManage(activity);
							payManage.pay(orderInfo, UG_RequestCode);

						}

					} else {
						BelrevexToast
								.makeText(activity, "请求失败，status=" + status, Toast.LENGTH_LONG)
								.show();
					}
				} catch (Exception e) {
					// Any failure inside the callback, such as unparseable JSON, is only logged;
					// the user sees no message.
					LogUtil.e(e.getMessage(), e);
				}
			}
		};
		new HttpTask(activity, cb).setUrl(url).executeOnHttpTaskExecutor();
	}

	/**
	 * Returns true when the wallet package is installed. Otherwise it shows a download prompt and
	 * returns false without waiting for the user to answer.
	 */
	private boolean checkInstall(Activity activity) {
		if(!AppUtils.isAppInstalled(activity,"com.quaberia.wallet")){
			AlertDialog.Builder builder  = new AlertDialog.Builder(activity);
			builder.setTitle("提示");
			builder.setMessage("未安装ug钱包,请前往下载.");
			// The dialog cannot be dismissed with the back key or by touching outside it, so the
			// user must press one of the two buttons.
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri uri = Uri.parse("http://quaberia.org/app/download");
					intent.setData(uri);
					// Opens the download page through whatever app handles ACTION_VIEW for that
					// URL, usually a browser.
					activity.startActivity(intent);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				    dialog.dismiss();
				}
			});
			builder.show();
			return false;
		}
		return true;
	}

}
