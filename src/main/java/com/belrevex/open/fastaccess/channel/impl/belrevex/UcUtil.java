/*
 * Sends registration, payment, role, level-up, custom, launch and exit events to the Gism SDK,
 * reached entirely through reflection. init loads GismConfig, GismEventBuilder, GismSDK and
 * IGismEvent into static fields and reads the app id, name and channel from the extend info JSON.
 * It may switch on debug mode, then starts the SDK through GismConfig's builder. Each event method
 * gets a builder from a named static factory via getInstance and sets fields on it through the
 * class found by getClass. onEvent then builds the event and hands it to GismSDK.onEvent.
 */
package com.belrevex.open.fastaccess.channel.impl.belrevex;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.ChannelInfo;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;

import java.lang.reflect.Method;

public class UcUtil {

	/**
	 * Loaded by init in this order; a failed lookup ends init, so the later fields stay null and
	 * event calls that need them fail inside their try.
	 */
	private static Class gismConfigClass;
	private static Class gismEventBuilderClass;
	private static Class gismSdkClass;
	private static Class gismEventClass;

	public static void init(Application application,ChannelInfo channelInfo) {

		try {
			gismConfigClass = Class.forName("com.gism.sdk.GismConfig");
			gismEventBuilderClass = Class.forName("com.gism.sdk.GismEventBuilder");
			gismSdkClass = Class.forName("com.gism.sdk.GismSDK");
			gismEventClass = Class.forName("com.gism.sdk.event.IGismEvent");

            JSONObject object = JSON.parseObject(channelInfo.getExtendInfo());

			String ucDataAppID = object.getString("ucDataAppID");
            String ucDataAppName = object.getString("ucDataAppName");
            String ucDataChannel = object.getString("ucDataChannel");

			// ucDebug runs before the debug marker is stripped below, so it still sees the raw
			// channel.
			ucDebug(ucDataAppID,ucDataChannel);

			if(TextUtils.isEmpty(ucDataChannel)){
				ucDataChannel = channelInfo.getBiChannel();
			}else{
				// strip the "debug" marker from the configured channel
				if(ucDataChannel.indexOf("debug")>0){
					// Because indexOf must be above 0, "ch01debug" and "ch01debugX" both become
					// "ch01", while "debugch" starts with the marker and is kept as it is.
					ucDataChannel = ucDataChannel.split("debug")[0];
				}
			}
			// When both the configured channel and the BI channel are empty, channel and id are
			// joined, so "abc" and 12 give "abc_12"; an empty app name likewise falls back to the
			// channel name.
			ucDataChannel =  TextUtils.isEmpty(ucDataChannel) ? channelInfo.getChannel()+"_"+channelInfo.getId():ucDataChannel;
			ucDataAppName =  TextUtils.isEmpty(ucDataAppName) ? channelInfo.getChannelName():ucDataAppName;
			LogUtil.i("UC\u62a5\u9001\u521d\u59cb\u5316,ucDataChannel:"+ucDataChannel+", ucDataAppID"+ucDataAppID +", ucDataAppName"+ucDataAppName);

			Class<?> gismConfigBuilder = Class.forName("com.gism.sdk.GismConfig$Builder");
			Method mNewBuilder = gismConfigClass.getMethod("newBuilder", Application.class);
			// The builder is created from the Application, given the id, name and channel, and
			// built; only then is the result passed to GismSDK.init.
			Object builderObj = mNewBuilder.invoke(null, application);

			Method mAppID = gismConfigBuilder.getMethod("appID", String.class);
			mAppID.invoke(builderObj,ucDataAppID);

			Method mAppName = gismConfigBuilder.getMethod("appName", String.class);
			mAppName.invoke(builderObj,ucDataAppName);

			Method mAppChannel = gismConfigBuilder.getMethod("appChannel", String.class);
			mAppChannel.invoke(builderObj,ucDataChannel);

			Method mBuild = gismConfigBuilder.getMethod("build");
			Object gismConfig = mBuild.invoke(builderObj);

			Method mSdkInit = gismSdkClass.getMethod("init",  gismConfigClass);
			mSdkInit.invoke(null, gismConfig);
			
			LogUtil.i("UC init over-----------------------------");
		}catch(Throwable e) {
			LogUtil.e("UC init error-----------------------------" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Calls GismSDK.debug only when the app id and channel are both non-empty and "debug" appears
	 * after the channel's first character. It relies on gismSdkClass, which init loads before
	 * calling this.
	 */
	private static  void ucDebug(String ucDataAppID,String ucDataChannel){

		if(!Strings.isNullOrEmpty(ucDataAppID) && !Strings.isNullOrEmpty(ucDataChannel) ) {
			if (ucDataChannel.indexOf("debug") > 0) {
				try {
					LogUtil.i("UC: GismSDK.debug-----------");
					Method debug = gismSdkClass.getMethod("debug");
					debug.invoke(null);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * loginType is reported as the register type, alongside the success flag.
	 */
	public static void register(String loginType,boolean isSuccess) {
		LogUtil.i("UC registerEvent-----------------------------" +isSuccess +"--"+loginType);
		try {
			Class registerEvent = getClass("com.gism.sdk.event.RegisterGismEvent$Builder");

			Object builder = getInstance("onRegisterEvent");

			Method isRegisterSuccess = registerEvent.getMethod("isRegisterSuccess",boolean.class);
			isRegisterSuccess.invoke(builder, isSuccess);

			Method registerType = registerEvent.getMethod("registerType", String.class);
			registerType.invoke(builder,loginType);

			onEvent(registerEvent,builder);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void pay(PayParams payParams,boolean isSuccess){

		LogUtil.i("UC payEvent-----------------------------"+payParams.getItemId()+","+payParams.getAmount() +"----"+isSuccess);
		try {
			Class payGismEvent = getClass("com.gism.sdk.event.PayGismEvent$Builder");
			Object builder = getInstance("onPayEvent");

			Method isPaySuccess = payGismEvent.getMethod("isPaySuccess",boolean.class);
			isPaySuccess.invoke(builder,isSuccess);

			Method payAmount = payGismEvent.getMethod("payAmount",float.class);
			// The amount in cents is reported in yuan, so 199 gives 1.99f.
			payAmount.invoke(builder,payParams.getAmount()/100f);
			
			Method contentName = payGismEvent.getMethod("contentName",String.class);
			contentName.invoke(builder,payParams.getItemName());
			
			Method contentNum = payGismEvent.getMethod("contentNum",int.class);
			// A count of zero or less is reported as 1, so 0 gives 1 and 3 stays 3.
			int count = payParams.getCount() <= 0 ? 1 : payParams.getCount();
			contentNum.invoke(builder,count);

			onEvent(payGismEvent,builder);
			
		}catch(Throwable e) {
			e.printStackTrace();
		}
	}

	public static void createRole(String roleId,boolean isSuccess){

		LogUtil.i("UC roleEvent-----------------------------");
		try {
			Class roleGismEvent = getClass("com.gism.sdk.event.RoleGismEvent$Builder");

			// The event comes from the onRoleEVent factory and is sent as created.
			Object builder = getInstance("onRoleEVent");
			
			onEvent(roleGismEvent,builder);

		}catch(Throwable e) {
			e.printStackTrace();
		}
	}

	public static void levelUpdate(String level) {

		LogUtil.i("UC upgradeEvent-----------------------------"+level);
		try {
			Class upgradeGismEvent = getClass("com.gism.sdk.event.UpgradeGismEvent$Builder");

			Object builder = getInstance("onUpgradeEvent");

			Method mLevel = upgradeGismEvent.getMethod("level",int.class);
			// A null or empty level is reported as 1; a non-numeric one such as "x" throws, its
			// trace is printed, and nothing is sent.
			int levelValue = Strings.isNullOrEmpty(level) ? 1 : Integer.parseInt(level);
			mLevel.invoke(builder,levelValue);
			
			onEvent(upgradeGismEvent,builder);

		}catch(Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call carries exactly one key-value pair under the given action.
	 */
	public static void customEvent(String action,String key,String value){
		
		LogUtil.i("UC customEvent-----------------------------"+action+"--"+key+"--"+value);
		try {

			Class gismEvent = getClass("com.gism.sdk.event.CustomGismEvent$Builder");
			Object gismEventBuilder = getInstance("onCustomEvent");
			
			Method mAction = gismEvent.getMethod("action", String.class);
			mAction.invoke(gismEventBuilder,action);
			
			Method mKV = gismEvent.getMethod("putKeyValue",String.class,String.class);
			mKV.invoke(gismEventBuilder,key,value);

			onEvent(gismEvent,gismEventBuilder);

		}catch(Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * exit and launchApp each forward to one no-argument static GismSDK method.
	 */
	public static void exit() {

		LogUtil.i("UC exit-----------------------------");
		try {

			Method method = gismSdkClass.getMethod("onExitApp");
			method.invoke(null);
			
		}catch(Throwable e) {
			e.printStackTrace();
		}
	}

	public static void launchApp() {

		LogUtil.i("UC launchApp-----------------------------");
		try {

			Method method = gismSdkClass.getMethod("onLaunchApp");
			method.invoke(null);
			
		}catch(Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null after printing the trace when the class cannot be loaded, so the caller's next
	 * getMethod throws and lands in the caller's catch.
	 */
	private static Class getClass(String name){
		try {

			return Class.forName(name);

		}catch(Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Calls the named no-argument static factory on GismEventBuilder and returns null on any
	 * failure.
	 */
	private static Object getInstance(String name){
		try {
			Method builderMethod = gismEventBuilderClass.getMethod(name);
			return builderMethod.invoke(null);
		}catch(Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The parameter shadows the static gismEventBuilderClass field, so here it is the specific
	 * builder class, such as PayGismEvent$Builder. Its build result is passed to GismSDK.onEvent,
	 * which is looked up with the IGismEvent parameter type.
	 */
	private static void onEvent(Class gismEventBuilderClass,Object gismEventBuilder){
		try {
			Method mBuilder = gismEventBuilderClass.getMethod("build");
			Object gismEvent = mBuilder.invoke(gismEventBuilder);

			Method mGismSDK = gismSdkClass.getMethod("onEvent", gismEventClass);
			mGismSDK.invoke(null, gismEvent);

		}catch(Throwable e){
			e.printStackTrace();
		}
	}
}
