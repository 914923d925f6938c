/*
 * Wraps the account server's login-related HTTP calls: trial login, TapTap token login, passport
 * login, SMS login, password reset and the login open/close switch. Each method builds a parameter
 * map, attaches signed headers from AccessHttpService.setSignInfo and runs an HttpTask. The raw
 * response body goes to HttpResult.onSuccess when the status is 1 and to onFail otherwise. No JSON
 * is parsed here, so callers such as TapLoginService decode the body themselves. Every failure
 * path except getOpenOrClose also shows a network-error toast before calling onFail.
 */
package com.belrevex.sdk.service;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.utils.LoginTypeConstants;

import java.util.HashMap;
import java.util.Map;

public class BelrevexService {


	/**
	 * These three fields are computed once at class load from HLAccountSDK.instance, which must be
	 * initialized first. The "" + prefix turns numeric ids into strings for the parameter map.
	 */
	private static String productId = "" + HLAccountSDK.instance.buildPackageInfo.getProductId();
	
	private static String channelId = "" + HLAccountSDK.instance.buildPackageInfo.getChannelInfo().getId();
	
	private static String channel = "" + HLAccountSDK.instance.buildPackageInfo.getChannelInfo().getChannel();

	/**
	 * Trial login identified by device UDID. The context is cast to Activity for HttpTask, so
	 * passing a non-Activity context throws ClassCastException.
	 */
	public static void tryLogin(final Context context, final HttpResult httpResult) {

		final String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl() + "/login/trialAuth.hl";
		// This local recomputes the same value as the static productId field and hides it inside
		// this method.
		String productId = "" + HLAccountSDK.instance.buildPackageInfo.getProductId();
		Map<String, String> params = new HashMap<String, String>();
		params.put("channelId", channelId);
		params.put("productId", productId);
		params.put("channel", channel);
		params.put("udid", AccessHttpService.getUDID());
		HttpTask task = new HttpTask((Activity) context, new AsyncHttpResponse() {
			@Override
			public void getMsg(int status, String msg) {
				Log.d("fastaccess", "登录请求URL:" + url + ",status:" + status);
				if (status == 1) {
					httpResult.onSuccess(msg);
				} else {
					// The toast is shown before onFail, so a caller that also displays msg shows a
					// second message.
					Toast.makeText(context, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
					httpResult.onFail(msg);
				}
			}
		});
		task.setUrl(url).setHeaders(AccessHttpService.setSignInfo(context, new HashMap<String, String>())).setParams(params).setShowProgressDialog(false).executeOnHttpTaskExecutor();
	}

	public static void tapLogin(final Context context, String accessToken, final HttpResult httpResult)
	{
		// An empty or null token fails synchronously, with no request and no toast.
		if (Strings.isNullOrEmpty(accessToken))
		{
			httpResult.onFail("accessToken is null!");
			return;
		}
		final String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl() + "/login/loginByChannel.hl";
		String productId = "" + HLAccountSDK.instance.buildPackageInfo.getProductId();
		Map<String, String> params = new HashMap<String, String>();
		params.put("channelId", channelId);
		params.put("productId", productId);
		String channel = HLAccountSDK.instance.channelInfo.getTap_Channel();
		// Uses "taptap" when no Tap channel is configured. This local hides the static channel
		// field, so the build's channel is not sent here.
		channel = Strings.isNullOrEmpty(channel) ? "taptap" : channel;
		params.put("channel", channel);
		params.put("udid", AccessHttpService.getUDID());
		// HttpTask URL-encodes the token with the other params.
		params.put("sessionId", accessToken);
		HttpTask task = new HttpTask((Activity) context, new AsyncHttpResponse() {
			@Override
			public void getMsg(int status, String msg) {
				Log.d("fastaccess", "tap login URL:" + url + ",status:" + status);
				if (status == 1)
				{
					httpResult.onSuccess(msg);
				}
				else
				{
					Toast.makeText(context, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
					httpResult.onFail(msg);
				}
			}
		});
		task.setUrl(url).setHeaders(AccessHttpService.setSignInfo(context, new HashMap<String, String>())).setParams(params).setShowProgressDialog(false).executeOnHttpTaskExecutor();
	}
	
	/**
	 *	登录
	 * @param passport 账号
	 * @param password 密码
	 * @param loginType  登录类型
	 */
	public static void login(final Activity activity,final String passport, String password, final int loginType, final boolean isShowProgressDialog, final HttpResult httpResult) {
		// Passport login, which sends udid and channel but no channelId.
		final String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl() + "/login/passportAuth.hl";
		Map<String, String> params = new HashMap<String, String>();
		params.put("passport", passport);
		params.put("password", password);
		params.put("productId", productId);
		params.put("udid", AccessHttpService.getUDID());
		params.put("channel",channel);
		// Only the recovery-code login type adds mode=recovery. Every other type sends no mode
		// parameter.
		if(loginType  == LoginTypeConstants.recoveryCodeLogin){// 密码修改成功之后会自动登陆  这里type == -3
			params.put("mode","recovery");
		}
		HttpTask task = new HttpTask(activity, new AsyncHttpResponse() {
			@Override
			public void getMsg(int status, String msg) {
				Log.d("fastaccess", "登录请求URL:" + url + ",status:" + status);
				if (status == 1) {
					httpResult.onSuccess(msg);
				} else {
					Toast.makeText(activity, R.string.hl_net_work_error, Toast.LENGTH_LONG)
							.show();
					httpResult.onFail(msg);
				}
			}
		});
		// Unlike the trial and Tap logins, the caller decides whether a progress dialog is shown.
		task.setUrl(url).setHeaders(AccessHttpService.setSignInfo(activity, new HashMap<String, String>())).setParams(params).setShowProgressDialog(isShowProgressDialog).executeOnHttpTaskExecutor();
	}

	/**
	 *	短信登录
	 * @param params  参数
	 * @param isShowProgressDialog  弹框
	 */
	public static void phoneLogin(final Activity activity, HashMap<String, Object> params, final boolean isShowProgressDialog, final HttpResult httpResult) {
		// Pulls the values out of an Object map by casting. A non-String value throws
		// ClassCastException before any request is sent, and a missing key puts null into the map.
		// Unlike login, this sends channelId and no udid.
		final String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl() + "/login/loginAuth.hl";
		Map<String, String> httpTaskParams = new HashMap<String, String>();
		httpTaskParams.put("passport", (String)params.get("passport"));
		httpTaskParams.put("password", (String)params.get("password"));
		httpTaskParams.put("authToken", (String)params.get("authToken"));
		httpTaskParams.put("productId", productId);
		httpTaskParams.put("channelId", channelId);
		httpTaskParams.put("channel",channel);
		HttpTask task = new HttpTask(activity, new AsyncHttpResponse() {
			@Override
			public void getMsg(int status, String msg) {
				Log.d("fastaccess", "登录请求URL:" + url + ",status:" + status);
				if (status == 1) {
					httpResult.onSuccess(msg);
				} else {
					Toast.makeText(activity, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
					httpResult.onFail(msg);
				}
			}
		});
		task.setUrl(url).setHeaders(AccessHttpService.setSignInfo(activity, new HashMap<String, String>())).setParams(httpTaskParams).setShowProgressDialog(isShowProgressDialog).executeOnHttpTaskExecutor();
	}


	/**
	 * Sends mobile, code and the new password.
	 */
	public static void resetPassword(final Activity activity, HashMap<String, Object> params, final boolean isShowProgressDialog, final HttpResult httpResult) {
		// Sends only mobile, code, productId and password, with no channel or UDID fields.
		final String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl() + "/login/findPassword2.hl";
		String productId = "" + HLAccountSDK.instance.buildPackageInfo.getProductId();
		Map<String, String> httpTaskParams = new HashMap<String, String>();
		httpTaskParams.put("mobile", (String)params.get("mobile"));
		httpTaskParams.put("code", (String)params.get("code"));
		httpTaskParams.put("productId", productId);
		httpTaskParams.put("password", (String)params.get("password"));
		HttpTask task = new HttpTask(activity, new AsyncHttpResponse() {
			@Override
			public void getMsg(int status, String msg) {
				Log.d("fastaccess", "登录请求URL:" + url + ",Response:" + msg);
				if (status == 1) {
					httpResult.onSuccess(msg);
				} else {
					Toast.makeText(activity, R.string.hl_net_work_error, Toast.LENGTH_LONG)
							.show();
					httpResult.onFail(msg);
				}
			}
		});
		task.setUrl(url).setHeaders(AccessHttpService.setSignInfo(activity, new HashMap<String, String>())).setParams(httpTaskParams).setShowProgressDialog(isShowProgressDialog).executeOnHttpTaskExecutor();

	}

	/**
	 * Queries the charge server rather than the access server, with type=1 and the channel id in
	 * the query string.
	 */
	public static void getOpenOrClose(Activity activity,final HttpResult httpResult)
	{

		final String url = HLAccountSDK.instance.buildPackageInfo.getChargeOpenApiUrl() + "/getOpenOrCloseController2.hl?type=1&channelId="+channelId;
		HttpTask task= new HttpTask(activity, new AsyncHttpResponse() {
			@Override
			public void getMsg(int status, String msg) {
				Log.d("fastaccess", "http request URL:" + url + ",Response:" + msg);
				if (status == 1) {
					httpResult.onSuccess(msg);

				} else {
					// The only failure path in this class without a toast, so the caller alone
					// decides what the user sees.
					httpResult.onFail(msg);

				}
			}
		});
		// Sets no params and no progress-dialog flag, so HttpTask's defaults apply.
		task.setUrl(url).setHeaders(AccessHttpService.setSignInfo(activity, new HashMap<String, String>())).executeOnHttpTaskExecutor();
	}

	/**
	 * Both methods receive the raw response body as a string, undecoded.
	 */
	public interface HttpResult {
		public void onSuccess(String message);

		public void onFail(String message);
	}
	
}
