/*
 * Fetches the payment channels enabled for this build, sends a one-way log when payment opens, and
 * loads the current user's recharge records. The channel and record lookups run through HttpTask
 * and report back through an HttpResult callback, so callers get their result asynchronously. A
 * channel response passes three checks in turn: the transport status, the response validity and
 * the server success flag. Its "value" string is then turned into ChannelModel entries one
 * character at a time. Every URL is built from HLPaySDK.instance, so that singleton must be set up
 * before this class is first used.
 */
package com.belrevex.sdk.pay.service;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.model.ChannelModel;
import com.belrevex.sdk.pay.model.RechargeRecordModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BelrevexService {

	/** 接口域名地址 */
	private static String baseUrl = HLPaySDK.instance.buildPackageInfo.getAccessOpenApiUrl();


	/**
	 * 真实充值渠道
	 */
	public static void getRealPayChannels(final Activity activity, final HttpResult<List<ChannelModel>> httpResult)
	{
		// The query is built by plain concatenation with fixed type=2 and version=2, and the
		// channel id is not URL-encoded.
		String url = baseUrl + "/login/getOpenOrCloseController.hl?channelId="
				+ HLPaySDK.getChannelId()+"&type="+2+"&version="+2;
		new HttpTask(activity, new AsyncHttpResponse() {
			@Override
			public void getMsg(int status, String msg) {
				try {
					 // Each failed check calls onFail and returns at once, so onSuccess is reached
					 // only when the status is 1, the body is valid and the server reports
					 // success.
					 if (1 != status)
					{
						httpResult.onFail("请求失败，status=" + status);
						return;
					}

					if (!Util.checkHttpResponse(msg))
					{
						httpResult.onFail("请求超时，请稍后再试！");
						return;
					}

					if (!Util.isSuccess(msg))
					{
						httpResult.onFail(Util.createFailInfo(JSON.parseObject(msg)));
						return;
					}
					
					// The value is a string in which each character stands for one channel, and
					// doPayChannels decodes it.
					String val = JSON.parseObject(msg).getString("value");
					Log.d("fastaccess","开启支付渠道："+ val);	
					List<ChannelModel> datas = doPayChannels(val);
					// An empty value, or one whose characters are all unknown, yields an empty
					// list, which is reported as payment being disabled rather than as success.
					if (datas.size() == 0)
					{
						httpResult.onFail("当前版本未开启支付功能");
						return;
					}
					httpResult.onSuccess(datas);
				} catch (Exception e) {
					// Any exception ends up here, including a missing "value" key, which makes
					// doPayChannels throw on value.length(). These cases surface as the generic
					// timeout message.
					LogUtil.e("请求失败，status=" + status + ",msg=" + msg, e);
					httpResult.onFail("请求超时，请稍后再试！");
				}
			}
		}).setUrl(url).executeOnHttpTaskExecutor();

	}


	/**
	 * Keeps the server's order and any repeated characters, and skips characters that
	 * ChannelModel.getByType does not know. For example, with "ab" where getByType('b') returns
	 * null, the result holds only the model for 'a'.
	 */
	private static List<ChannelModel> doPayChannels(String value)
	{

		List<ChannelModel> datas = new ArrayList<ChannelModel>();
		// Collects the accepted characters only for the debug log below; it is not returned.
		List<Character> realPayChannels = new ArrayList<Character>();

		if (value.length() > 0)
		{
			char[] array = value.toCharArray();
			for (char c : array)
			{
				ChannelModel orderModel = ChannelModel.getByType(c);
				if (orderModel == null)
				{
					// 新版本加入不兼容
					LogUtil.e("新版本加入不兼容支付渠道，char=" + c);
				} else
				{
					realPayChannels.add(c);
					datas.add(orderModel);
				}
			}
			Log.d("fastaccess","开启支付渠道（真实）："+ realPayChannels);
		}

		return datas;
	}
	
	/**
	 * 向服务器存开启用户信息
	 */
	public static void saveOpenLog()
	{
		// Runs on a new thread per call and is never joined, so the caller does not wait for the
		// request.
		new Thread()
		{
			@Override
			public void run()
			{
				Map<String, String> params = new HashMap<String, String>();
				params.put("channelId", HLPaySDK.getChannelId() + "");
				params.put("productId", HLPaySDK.instance.buildPackageInfo.getProductId() + "");
				params.put("amount", HLPaySDK.instance.amount + "");
				params.put("callBackInfo", HLPaySDK.instance.callBackInfo);

				// Passes null as the third argument, and nothing reports the outcome back to the
				// caller.
				AccessHttpService.doGet(HLPaySDK.instance.buildPackageInfo.getChargeOpenApiUrl() + "/savePayLog.hl", params, null);
			}
		}.start();
	}
	
	/**
	 * Generic callback shared by both lookups here, where T is the parsed result type.
	 */
	public interface HttpResult<T>
	{
		public void onSuccess(T response);

		public void onFail(String result);
	}

	public static void getRechargeRecords(final Activity activity, final HttpResult<List<RechargeRecordModel>> result)
	{

		long uid = HLPaySDK.instance.getUId();
		String notLoginUid = HLPaySDK.instance.getNotLoginUid();
		// %s renders the long uid as text, and renders a null notLoginUid as the text "null".
		// Neither value is URL-encoded.
		final String url = String.format(HLPaySDK.instance.buildPackageInfo.getChargeOpenApiUrl() + "/belrevex_order.hl?uid=%s&notLoginUid=%s", uid, notLoginUid);
		HttpTask task = new HttpTask(activity, new AsyncHttpResponse() {

			@Override
			public void getMsg(int status, String msg) {
				if (1 == status) {
					if (!Util.checkHttpResponse(msg)) {
						result.onFail("请求超时，请稍后再试！");
						return;
					}

					Log.d("fastaccess", "请求结果：" + msg);
					// Parses the whole body as a JSON array with no success-flag check. A body that
					// is not an array is reported as a failure.
					List<RechargeRecordModel> records;
					try {
						records = JSON.parseArray(msg, RechargeRecordModel.class);
					} catch (Exception e) {
						result.onFail("请求超时，请稍后再试！");
						return;
					}
					result.onSuccess(records);
				} else {
					// A non-1 transport status skips parsing entirely.
					result.onFail("请求失败，status=" + status);
				}
			}
		});
		task.setUrl(url).executeOnHttpTaskExecutor();
	}
	
	
	
}
