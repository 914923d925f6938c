/*
 * Routes an in-game payment through real-name, guest-upgrade and spending-limit checks before
 * opening PayActivity. init creates one shared instance from the build package info and must run
 * first; without it the pay entry points report failure through the callback. Each entry point
 * stores the amount, item name and callback info on that instance and wraps the caller's callback
 * so that a success also saves the chosen channel type. It then starts a bind-phone or real-name
 * action, shows a guest dialog, queries the payment-limit endpoint, or opens PayActivity directly.
 * The three-argument pay first refreshes the switches from the initConfig response in its params.
 */
package com.belrevex.sdk.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import association.AbsActionImpl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ChannelInfo;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.ServerPayCallback;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.open.fastaccess.channel.util.SysUtil;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.pay.activity.PayActivity;
import com.belrevex.sdk.pay.channel.wxh5.Wxh5Pay;
import com.belrevex.sdk.pay.model.ChannelModel;
import com.belrevex.sdk.pay.util.PreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class HLPaySDK {
	public BuildPackageInfo buildPackageInfo;
	public ChannelModel channelModel;
	public String callBackInfo;
	public Integer amount;
	public String itemName;
	public BelrevexPayChannelInfo channelInfo;
	public PayCallback payCallback;
	/**
	 * The single shared instance, created once by init; the pay paths read it and overwrite its
	 * per-payment fields on every call.
	 */
	public static HLPaySDK instance;
	private static int  mFirstAction = 0;  //0 actionRealName  其他值 直接actionPay
	public PreferencesUtil preferencesUtil;
	
	/**
	 * Takes the part before the first "|||" and returns its field at index, split on "|". For
	 * example, "123|abc|guest|||x" gives "123" for index 0 and "guest" for index 2. A missing
	 * field, an empty field or the text "null" gives null.
	 */
	private String getArg(String callbackInfo, int index) {
		String[] split = callbackInfo.split("\\|\\|\\|");
		// An input made only of separators, such as "|||", splits into no parts at all.
		if (split.length == 0) {
			return null;
		}
		String[] infoStrs = split[0].split("\\|");
		if (infoStrs.length < index + 1) {
			return null;
		} else {
			if (Strings.isNullOrEmpty(infoStrs[index])) {
				return null;
			}
			if ("null".equals(infoStrs[index])) {
				return null;
			}
			return infoStrs[index];
		}
	}
	
	/**
	 * Reads field 0 as the user id; a missing, empty or "null" field makes Long.valueOf throw
	 * NumberFormatException.
	 */
	public Long getUId(){
		return Long.valueOf(getArg(instance.callBackInfo, 0));
	}
	
	/**
	 * Returns field 2 of the same segment, or null under getArg's rules.
	 */
	public String getNotLoginUid(){
		return getArg(instance.callBackInfo, 2);
	}
	
	/**
	 * The channel's extend info must be JSON that maps onto BelrevexPayChannelInfo. If parseObject
	 * returns null, setLandscape throws here.
	 */
	private HLPaySDK(BuildPackageInfo buildPackageInfo,boolean isLandscape) {
		super();
		this.buildPackageInfo = buildPackageInfo;
		channelInfo = JSON.parseObject(buildPackageInfo.getChannelInfo().getExtendInfo(), BelrevexPayChannelInfo.class);
		channelInfo.setLandscape(isLandscape);
	}
	
	/**
	 * Only the first call builds the instance; later calls change nothing, including the landscape
	 * flag. When a channel implementation is given, it also registers a server pay callback.
	 */
	public static synchronized void init(AbstractChannelInterfaceImpl cii,BuildPackageInfo buildPackageInfo,boolean isLandscape) {
		if (instance == null) {
			instance = new HLPaySDK(buildPackageInfo,isLandscape);
			if (cii !=null) {
				cii.setServerPayCallback(new ServerPayCallback() {
					@Override
					public void callback(String info) {
						// The server sends its result as JSON; only the "weixinh5" channel is
						// passed on to Wxh5Pay, and other channels are ignored.
						JSONObject jsonObject = JSON.parseObject(info);
						if ("weixinh5".equals(jsonObject.getString("channel"))) {
							Wxh5Pay.processServerCallback();
						}
					}
				});
			}
		}
	}
	
	/**
	 * Copies the discount and the three prompt switches from the server config into channelInfo. A
	 * missing instance does nothing, and any parse failure is only logged, so the payment goes on
	 * with the values already held.
	 */
	private static void initConfig(String initConfigResponse) {
		try {
			if (instance != null) {
				JSONObject jsonObject = JSON.parseObject(initConfigResponse);
				// The switches sit in a JSON string under "value", so that string is parsed a
				// second time.
				JSONObject body = JSON.parseObject(jsonObject.getString("value"));
				LogUtil.d("临时测试:"+body.toString());
				// fastjson's getFloatValue and getIntValue yield 0 for a missing key, so an absent
				// switch turns that prompt off.
				instance.channelInfo.setUgt_discountValue(body.getFloatValue("ugt_discountValue"));
				instance.channelInfo.setShowRealNameAuthType(body.getIntValue("showRealNameAuthType"));
				instance.channelInfo.setShowUpgradeAccountBeforePay(body.getIntValue("showUpgradeAccountBeforePay"));
				instance.channelInfo.setShowRealNameAuthBeforePay(body.getIntValue("showRealNameAuthBeforePay"));
			}
		} catch (Exception e) {
			LogUtil.e("initConfig失败！", e);
		}
	}

	/**
	 * initConfig must run before belrevexPay, because the branching there reads the switches it
	 * sets.
	 */
	public static void pay(final Activity activity, PayParams params, PayCallback payCallback) {
		String initConfigResponse = (String) params.getExtend().get("initConfigResponse");
		initConfig(initConfigResponse);
		belrevexPay(activity, params, payCallback);
	}

	private static void belrevexPay(final Activity activity, PayParams params, PayCallback payCallback) {

		if (payCallback == null) {
			LogUtil.e("支付回调不能为NULL");
			return;
		}
		if (instance == null) {
			LogUtil.e("HLPaySDK必须先进行初始化");
			payCallback.onFail("must init first!");
			return;
		}

		// These per-payment values replace whatever the previous payment left on the shared
		// instance.
		instance.callBackInfo = params.getCallbackInfo();
		instance.amount = params.getAmount();
		instance.itemName = params.getItemName();
		instance.preferencesUtil = new PreferencesUtil(activity);
		final ChannelInfo channelInfo = instance.buildPackageInfo.getChannelInfo();

		// Wraps the caller's callback so that a success first saves instance.channelModel's type
		// as the preferred pay type. channelModel must therefore be set before success is
		// reported.
		instance.payCallback = new PayCallback() {
			@Override
			public void onFail(String message) {
				payCallback.onFail(message);
			}
			
			@Override
			public void onSuccess(String message) {
				instance.preferencesUtil.savePayType(instance.channelModel.getType());
				payCallback.onSuccess(message);
			}
		};
		
		String channelUid = params.getExtendParam("userId");
		String accessToken = (String) params.getExtend().get("accessToken");
		
		/**
		 * (1)jsonObject.getIntValue("showUpgradeAccountBeforePay")
		 * 1:弹出游客升级对话框 0:不弹出游客升级对话
		 * (2)jsonObject.getIntValue("showRealNameAuthType")
		 * 1:表示弹出新用户实名认证页  0:不弹出新用户实名认证页 
		 * (3)jsonObject.getIntValue("showRealNameAuthBeforePay")	
		 * 0:不显示提示框  1:显示提示框（显示一次） 2:显示提示框（一直显示）
		 */
		String userType = params.getExtendParam("userType");
		// Auth type 1, with a token present: a guest may first be sent to upgrade; otherwise
		// showRealNameAuthBeforePay picks the next step.
		if(!TextUtils.isEmpty(accessToken) && instance.channelInfo.getShowRealNameAuthType() == 1){
			//新用户
			
			String identityCard = (String) params.getExtend().get("identityCard");
			
			//游客，开关为开启的状态, 则先升级
			if("guest".equals(userType)
					&& instance.channelInfo.getShowUpgradeAccountBeforePay() == 1){
				// The upgrade action ends this call; the payment does not resume from here.
				AbsActionImpl.getInstance().BindPhoneAction();
				return;
			}
			
				// Mode 0 skips the prompt. Values other than 0, 1 and 2 match no branch, so
				// nothing happens for them.
				if(instance.channelInfo.getShowRealNameAuthBeforePay() == 0){
					//0:不显示提示框 
					actionPay(activity);
					return;
				}else if(instance.channelInfo.getShowRealNameAuthBeforePay() == 1){
					//1:显示提示框（显示一次） 
					//标识用于判断是第一次
					if(mFirstAction == 0){
						mFirstAction = 1;
						AbsActionImpl.getInstance().RealNameAction();
					}else{
						actionPay(activity);
					}
					return;
				}else if(instance.channelInfo.getShowRealNameAuthBeforePay() == 2){
					//2:显示提示框（一直显示）
					if(Strings.isNullOrEmpty(identityCard) && Strings.isNullOrEmpty(AbsActionImpl.getInstance().getRealNameInfo())){
						AbsActionImpl.getInstance().RealNameAction();
					}else{
						actionPay(activity);
					}
					return;
				}
			
		}else if(!TextUtils.isEmpty(accessToken) && instance.channelInfo.getShowRealNameAuthType() == 0){
			//老用户
			
			//游客 弹出绑定框
				if("guest".equals(userType)){
					// A guest under auth type 0 gets a bind-phone dialog, and no payment starts
					// from this branch.
					AlertDialog dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).create();    
			        dialog.show();  
			        Window window = dialog.getWindow();
			        if (window != null) {
			        	SysUtil.setFuLLScreen(window);
						Resources resources = activity.getResources();
						// The layout and button ids are looked up by name in the host app's
						// package; getIdentifier returns 0 when a name is absent.
						final int hlPayPopup = resources.getIdentifier("hl_pay_popup", "layout", activity.getPackageName());
						final int hlCancelBtn = resources.getIdentifier("hl_pay_btn_cancel", "id", activity.getPackageName());
						final int hlBindPhoneBtn = resources.getIdentifier("hl_pay_btn_bind_phone", "id", activity.getPackageName());
						
						window.setContentView(hlPayPopup);
						window.setGravity(Gravity.CENTER);  
			            //点击绑定手机或取消
						View.OnClickListener clickListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Both buttons close the dialog; only the bind-phone button goes
								// on to BindPhoneAction.
								dialog.dismiss();
								if (v.getId() == hlBindPhoneBtn) {
									// 绑定手机
									AbsActionImpl.getInstance().BindPhoneAction();
								}
							}
						};
			        	window.findViewById(hlBindPhoneBtn).setOnClickListener(clickListener);
				        window.findViewById(hlCancelBtn).setOnClickListener(clickListener);
			        }
				}else{
					// A non-guest under auth type 0 must pass the server's spending limits before
					// paying.
					limitPay(activity, channelInfo, channelUid, accessToken, payCallback);
				}
				
		}else{
			// This is reached when the token is empty, or when the auth type is neither 0 nor 1.
			Toast.makeText(activity, "网络错误,请重试", Toast.LENGTH_SHORT).show();
		}
		
		
	}
	
	/**
	 * Asks the charge API for this user's limits and opens PayActivity only when instance.amount
	 * fits them. Every refusal shows a toast and reports the same message through payCallback.
	 */
	private static void limitPay(final Activity activity,ChannelInfo channelInfo,String channelUid,String accessToken,final PayCallback payCallback) {
		Map<String,String> params = new HashMap<String, String>();
		params.put("productId", channelInfo.getProductId()+"");
		params.put("channelId", channelInfo.getId()+"");
		params.put("accessToken", accessToken);
		// The same user id goes out as both uid and channelUid; only uid turns a null id into the
		// text "null".
		params.put("uid", channelUid +"");
		params.put("channelUid", channelUid);
		params.put("channel", channelInfo.getChannel());
		String url=instance.buildPackageInfo.getChargeOpenApiUrl()+"/realName/getPaymentLimit.hl";
		new HttpTask(activity, new AsyncHttpResponse() {
			@Override
			public void getMsg(int statusCode, String response) {
				LogUtil.d("响应:"+response);
				// Here HttpTask signals success with status 1; any other code fails at once.
				if(1 != statusCode){
					payCallback.onFail("请求失败，status="+statusCode);
					return;
				}
				
				if(!Util.checkHttpResponse(response)){
					payCallback.onFail("请求超时，请稍后再试！");
					return;
				}
				
				if (!JSON.isValid(response)) {
					payCallback.onFail("请求超时，请稍后再试！");
					return;
				}
				
				try {
					JSONObject jsonObject = JSON.parseObject(response);
					
					Integer amountLimit = jsonObject.getInteger("amountLimit");
					Integer oneLimit = jsonObject.getInteger("oneLimit");
					Integer sumAmount = jsonObject.getInteger("sumAmount");
					// A response without oneLimit or amountLimit fails with an empty message.
					if (oneLimit == null ||  amountLimit == null) {
						payCallback.onFail("");
						return;
					}else if(oneLimit.intValue() == 0 
							&& amountLimit.intValue() == 0
							&& sumAmount.intValue() == 0){
						// When all three limits are 0, every payment is refused; the message reads
						// 0 yuan because 0/100 is 0.
						String msg = "依据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》的要求,您单笔金额不得超过"+oneLimit/100+"元";
						showToast(activity, msg);
						payCallback.onFail(msg);
						return;
					}else if(oneLimit.intValue() != -1 && oneLimit.intValue() < instance.amount){
						String msg = "依据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》的要求,您单笔金额不得超过"+oneLimit/100+"元";
						showToast(activity, msg);
						payCallback.onFail(msg);
						return;
					} else if(amountLimit.intValue() != -1 && amountLimit.intValue() < instance.amount){
						// A negative remaining allowance is shown as 0. For example, sumAmount
						// 25000 and amountLimit 3000 read "250元" spent and "30元" left.
						amountLimit = amountLimit < 0 ? 0 : amountLimit;
						String msg = "依据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》的要求,您当月已累积充值金额"+sumAmount/100+"元,"
								+ "您还可以充值："+amountLimit/100+"元";
						showToast(activity, msg);
						payCallback.onFail(msg);
						return;
					}
					
					actionPay(activity);
				} catch (Exception e) {
					payCallback.onFail(e.toString());
				}
			}
		}).setUrl(url).setParams(params).executeOnHttpTaskExecutor();
	}
	
	/**
	 * Opens PayActivity; the payment details live on the shared instance, not on the intent.
	 */
	private static void actionPay(final Activity activity) {
		Intent intent = new Intent(activity, PayActivity.class);
		activity.startActivity(intent);
	}
	
	/**
	 * Forwards to _pay with a null access token, so this path never queries limits and opens
	 * PayActivity directly.
	 */
	public static void pay(Activity activity, String id, String userId,String userType,String identityCard, String itemName,
			Integer amount, String callbackInfo, String callBackInfo, PayCallback callback) {
		_pay(activity, userId, identityCard, null, itemName, amount, callBackInfo, callback);
	}
	
	/**
	 * An older flow that works like belrevexPay but has no guest or real-name prompts: with a
	 * token it runs the limit check, and otherwise it opens PayActivity.
	 */
	public static void _pay(final Activity activity,String userId, String identityCard, String accessToken, String itemName,
			Integer money, String callbackInfo, final PayCallback payCallback) {

		if (payCallback == null) {
			LogUtil.e("支付回调不能为NULL");
			return;
		}
		if (instance == null) {
			LogUtil.e("HLPaySDK必须先进行初始化");
			payCallback.onFail("must init first!");
			return;
		}

		instance.preferencesUtil = new PreferencesUtil(activity);
		instance.callBackInfo = callbackInfo;
		instance.payCallback = new PayCallback() {
			@Override
			public void onFail(String message) {
				payCallback.onFail(message);
			}
			@Override
			public void onSuccess(String message) {
				instance.preferencesUtil.savePayType(instance.channelModel.getType());
				payCallback.onSuccess(message);
			}
		};
		instance.amount = money;
		instance.itemName = itemName;
		ChannelInfo channelInfo = instance.buildPackageInfo.getChannelInfo();
		
		// Unlike belrevexPay, here the limit check runs for any auth type other than 1, and there is
		// no all-zero branch. Without a token, it goes straight to PayActivity.
		if(!TextUtils.isEmpty(accessToken) && instance.channelInfo.getShowRealNameAuthType() != 1){
			Map<String,String> params = new HashMap<String, String>();
			params.put("productId", channelInfo.getProductId()+"");
			params.put("channelId", channelInfo.getId()+"");
			params.put("accessToken", accessToken);
			params.put("uid", userId +"");
			params.put("channelUid", userId);
			params.put("channel", channelInfo.getChannel());
			String url=instance.buildPackageInfo.getChargeOpenApiUrl()+"/realName/getPaymentLimit.hl";
			LogUtil.d("获取支付限额:"+url);
			new HttpTask(activity, new AsyncHttpResponse() {
				@Override
				public void getMsg(int statusCode, String response) {
					LogUtil.d("响应:"+response);
					
					if(1 != statusCode){
						payCallback.onFail("请求失败，status="+statusCode);
						return;
					}
					
					if(!Util.checkHttpResponse(response)){
						payCallback.onFail("请求超时，请稍后再试！");
						return;
					}
					
					if (!JSON.isValid(response)) {
						payCallback.onFail("请求超时，请稍后再试！");
						return;
					}
					
					try {
						JSONObject jsonObject = JSON.parseObject(response);
						
						Integer amountLimit = jsonObject.getInteger("amountLimit");
						Integer oneLimit = jsonObject.getInteger("oneLimit");
						Integer sumAmount = jsonObject.getInteger("sumAmount");
						if (oneLimit == null ||  amountLimit == null) {
							payCallback.onFail("");
							return;
						}else if(oneLimit.intValue() != -1 && oneLimit.intValue() < money){
							String msg = "依据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》的要求\n您单笔金额不得超过"+oneLimit/100+"元";
							showToast(activity, msg);
							payCallback.onFail(msg);
							return;
						} else if(amountLimit.intValue() != -1 && amountLimit.intValue() < money){
							amountLimit = amountLimit < 0 ? 0 : amountLimit;
							String msg = "依据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》的要求\n您当月已累积充值金额"+sumAmount/100+"元,"
									+ "您还可以充值："+amountLimit/100+"元";
							showToast(activity, msg);
							payCallback.onFail(msg);
							return;
						}
						
						Intent intent = new Intent(activity, PayActivity.class);
						activity.startActivity(intent);
					} catch (Exception e) {
						payCallback.onFail(e.toString());
					}
				}
			}).setUrl(url).setParams(params).executeOnHttpTaskExecutor();
		}else{
			Intent intent = new Intent(activity, PayActivity.class);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * Returns 0 before init and the channel id from the build package info after it.
	 */
	public static int getChannelId() {
		if (instance == null) {
			LogUtil.e("HLPaySDK必须先进行初始化");
			return 0;
		}
		return instance.buildPackageInfo.getChannelInfo().getId();
	}

	/**
	 * Runs on the UI thread, so HTTP callbacks can call it. A null activity shows nothing.
	 */
	public static void showToast(final Activity activity, final String message) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						int height = activity.getWindowManager().getDefaultDisplay().getHeight();

						View view = LayoutInflater.from(activity).inflate(R.layout.hl_pay_toast, null);
						TextView textView = view.findViewById(R.id.hl_toast_msg);
						textView.setText(message);

						// toast 表现
						Toast toast = new Toast(activity);
						toast.setDuration(Toast.LENGTH_LONG);
						// With centred gravity, the y-offset -(height/2) + 80 places the toast 80
						// pixels below the top. On a 1920-pixel display, for example, the offset
						// is -880.
						toast.setGravity(Gravity.CENTER_HORIZONTAL 
								| Gravity.CENTER_VERTICAL, 
								0, -(height/2) + 80);
						toast.setView(view);
						toast.show();
					} catch (Exception e) {
						// If inflating or showing the custom view throws, a plain long toast shows
						// the same message instead.
						Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
					}
				}
			});

		}
	}
}
