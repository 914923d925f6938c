/*
 * Sends game analytics events to the AppLog SDK, whose classes are only loaded by name and called
 * through reflection. init reads the channel from HumeSDK and records it URL-encoded in
 * ChannelInfo.BI_EXTRA and in AccessHttpService's "extra" header. It then loads AppLog,
 * GameReportHelper and UriConstants into static fields and starts AppLog with an InitConfig. The
 * event methods use those static classes, so they work only after init got that far; otherwise
 * their reflective call throws and the error is logged rather than thrown.
 */
package com.belrevex.open.fastaccess.channel.impl.belrevex;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.ChannelInfo;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

public class TouTiaoUtil {

	/**
	 * These stay null until init loads them; an event method's call on a null class throws inside
	 * its try and is only logged.
	 */
	private static Class gameReportHelper;
	private static Class uriConstants;
	private static Class appLog;

	public static void init(Context context,ChannelInfo channelInfo) {
		JSONObject json = JSON.parseObject(channelInfo.getExtendInfo());

		String  touTiaoChannel = json.getString("touTiaoChannel");
		touTiaoChannel = TextUtils.isEmpty(touTiaoChannel) ? channelInfo.getBiChannel():touTiaoChannel;
		// The channel falls back in order: touTiaoChannel, then the BI channel, then channel and
		// id joined by "_", so channel "abc" with id 12 gives "abc_12".
		touTiaoChannel = TextUtils.isEmpty(touTiaoChannel) ? channelInfo.getChannel()+"_"+channelInfo.getId():touTiaoChannel;
		String  touTiaoAid = json.getString("touTiaoAid");
		String  touTiaoAppName = json.getString("touTiaoAppName");
		LogUtil.i("\u5934\u6761\u62a5\u9001\u521d\u59cb\u5316,touTiaoChannel:"+touTiaoChannel+",touTiaoAid"+touTiaoAid);
		try{
			// HumeSDK is looked up in the same try as the AppLog setup, so if it is absent or its
			// calls fail, AppLog is never initialized.
			Class<?> humeSDKClass = Class.forName("com.bytedance.hume.readapk.HumeSDK");

			Method getChannelMethod = humeSDKClass.getMethod("getChannel", Context.class);
			Object ttChannel = getChannelMethod.invoke(null, context);
			Method getVersionMethod = humeSDKClass.getMethod("getVersion");
			Object ttVersion = getVersionMethod.invoke(null);
			LogUtil.i("\u5934\u6761\u62a5\u9001\u83b7\u53d6\u5206\u5305\u6e20\u9053\u4fe1\u606f:ttChannel="+ttChannel+", ttVertion="+ttVersion);
			// A null or empty channel from HumeSDK is reported as "unknown".
			if(ttChannel == null || TextUtils.isEmpty(ttChannel.toString())){
				ttChannel  = "unknown";
			}

			// Encoded in UTF-8 URL form, so "a b" is stored as "a+b".
			ChannelInfo.BI_EXTRA.put("ttChannel",URLEncoder.encode(ttChannel.toString(),"utf-8"));
			Map<String, String> headers = AccessHttpService.getHeaders();
			String oldExtra = headers.get("extra");
			StringBuilder sb = new StringBuilder();
			// An existing extra header is kept and the channel is appended after a comma, so "k:v"
			// becomes "k:v,ttChannel:xyz"; each init call appends another entry.
			if(oldExtra != null) {
				sb.append(oldExtra);
				sb.append(",");
				sb.append("ttChannel:");
				sb.append(URLEncoder.encode(ttChannel.toString(),"utf-8"));
			}else{
				sb.append("ttChannel:");
				sb.append(URLEncoder.encode(ttChannel.toString(),"utf-8"));
			}
			AccessHttpService.putHeader("extra",sb.toString());
			LogUtil.i("header extra="+AccessHttpService.getHeaders().get("extra"));


			 appLog = Class.forName("com.bytedance.applog.AppLog");
			 gameReportHelper = Class.forName("com.bytedance.applog.GameReportHelper");
			 uriConstants = Class.forName("com.bytedance.applog.util.UriConstants");

			Class initConfig = Class.forName("com.bytedance.applog.InitConfig");

			Constructor constructor = initConfig.getConstructor(String.class,String.class);
			// The aid and app name come straight from extend info and may be null.
			Object newConfig = constructor.newInstance(touTiaoAid,touTiaoAppName);

			Method setUriConfig = initConfig.getMethod("setUriConfig", int.class);
			Field defaultUriConfig = uriConstants.getField("DEFAULT");
			// UriConstants.DEFAULT is a static field, so the object passed to get is ignored; its
			// value is unboxed into setUriConfig's int parameter.
			setUriConfig.invoke(newConfig,defaultUriConfig.get(uriConstants));

			Method setEnablePlay = initConfig.getMethod("setEnablePlay",boolean.class);
			setEnablePlay.invoke(newConfig,true);

			Method setAutoStart = initConfig.getMethod("setAutoStart",boolean.class);
			setAutoStart.invoke(newConfig,true);

			Method init = appLog.getMethod("init", Context.class,initConfig);
			init.invoke(null,context,newConfig);

			LogUtil.i("\u5934\u6761\u62a5\u9001\u521d\u59cb\u5316,end---------");
		}catch (Throwable e){
			LogUtil.i("\u5934\u6761\u62a5\u9001\u521d\u59cb\u5316\u51fa\u9519---------"+e.getMessage());
			e.printStackTrace();
		}
	}


	/**
	 * GameReportHelper.onEventLogin receives only the action and success flag. If that call fails,
	 * the same data plus uid is sent as a custom onEventV3 event named after the action, which
	 * also fails if appLog was never loaded.
	 */
	public static void login(String action,String uid,boolean isSuccess) {
		LogUtil.i("\u5934\u6761\u62a5\u9001,login -----------"+action+","+uid+","+isSuccess);
		try {

			Method method = gameReportHelper.getMethod("onEventLogin", String.class, boolean.class);
			method.invoke(null,action,isSuccess);

		}catch (Throwable e){
			LogUtil.i("\u5934\u6761\u62a5\u9001,login\u51fa\u9519---------"+e.getMessage());
			try{

				org.json.JSONObject json = new org.json.JSONObject();
				json.put("action",action);
				json.put("issuccess",isSuccess);
				json.put("uid",uid);

				onEventV3(action,json.toString());
			}catch (JSONException je){
				je.printStackTrace();
			}
		}
	}

	/**
	 * Logout has no GameReportHelper call and is sent only as a custom loginOut event.
	 */
	public static void loginOut() {
		try{

			org.json.JSONObject json = new org.json.JSONObject();
			json.put("action","loginOut");

			onEventV3("loginOut",json.toString());
		}catch (JSONException je){
			je.printStackTrace();
		}
	}

	public static void register(String uid,boolean isSuccess) {
		LogUtil.i("\u5934\u6761\u62a5\u9001,register-----------"+uid+","+isSuccess);
		try {

			Method method = gameReportHelper.getMethod("onEventRegister", String.class, boolean.class);
			method.invoke(null,uid,isSuccess);

		}catch (Throwable e){
			LogUtil.i("\u5934\u6761\u62a5\u9001,register\u51fa\u9519---------"+e.getMessage());
		}
	}

	public static void pay(PayParams payParams,boolean isSuccess) {
		LogUtil.i("\u5934\u6761\u62a5\u9001,setPurchase-----------"+payParams.getItemId()+","+payParams.getAmount()+";isSuccess="+isSuccess);
		try {
			Method method = gameReportHelper.getMethod("onEventPurchase", String.class, String.class,String.class,int.class,String.class,String.class,
					boolean.class,int.class);
			// The item name fills both leading string arguments and the quantity is fixed at 1.
			// The amount is divided by 100 before it reaches the int parameter; for an integer
			// amount this truncates, so 199 becomes 1 and 99 becomes 0.
			method.invoke(null, payParams.getItemName(),payParams.getItemName(),payParams.getItemId(),1,"unknow","unknow",isSuccess,(payParams.getAmount()/100));
		}catch (Throwable e){
			LogUtil.i("\u5934\u6761\u62a5\u9001,setPurchase\u51fa\u9519---------"+e.getMessage());
			e.printStackTrace();
		}
	}

	public static void levelUpdate(String level) {

		LogUtil.i("\u5934\u6761\u62a5\u9001,levelUpdate-----------"+level);
		try {
			Method method = gameReportHelper.getMethod("onEventUpdateLevel", int.class);
			// A null or non-numeric level such as "10a" throws NumberFormatException, which is
			// logged, and no event is sent.
			method.invoke(null, Integer.parseInt(level));
		}catch (Throwable e){
			LogUtil.i("\u5934\u6761\u62a5\u9001,levelUpate\u51fa\u9519---------"+e.getMessage());
		}
	}

	public static void createGameRole(String roleId) {
		LogUtil.i("\u5934\u6761\u62a5\u9001,CreateGameRole-----------"+"roleId="+roleId);
		try {
			Method method = gameReportHelper.getMethod("onEventCreateGameRole", String.class);
			method.invoke(null, roleId);
		}catch (Throwable e){
			LogUtil.i("\u5934\u6761\u62a5\u9001,CreateGameRole\u51fa\u9519---------"+e.getMessage());
		}
	}


	/**
	 * Resume and pause are sent as custom events, and the event name is also copied into the JSON
	 * action field.
	 */
	public static void isResume(Context context,boolean isResume) {
		LogUtil.i("\u5934\u6761\u62a5\u9001,"+(isResume?"onResume":"onPause"));
		try{

			org.json.JSONObject json = new org.json.JSONObject();
			json.put("action",isResume?"onResume":"onPause");

			onEventV3(isResume?"onResume":"onPause",json.toString());
		}catch (JSONException je){
			je.printStackTrace();
		}
	}

	public static void onEventV3(String action,String jsonValue) {

		LogUtil.i("\u5934\u6761\u62a5\u9001,onEventV3-----------");
		try {

			// The payload arrives as a string and is parsed here into the org.json type that
			// onEventV3 takes; malformed JSON ends in the catch, and nothing is sent.
			org.json.JSONObject json = new org.json.JSONObject(jsonValue);

			Method method = appLog.getMethod("onEventV3", String.class, org.json.JSONObject.class);
			method.invoke(null,action,json);

		}catch (Throwable e){
			LogUtil.i("\u5934\u6761\u62a5\u9001,onEventV3,"+action+"\u51fa\u9519---------"+e.getMessage());
		}
	}

}
