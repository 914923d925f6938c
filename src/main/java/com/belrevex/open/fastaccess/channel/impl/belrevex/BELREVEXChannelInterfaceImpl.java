/*
 * Adapts one account-and-payment SDK (HLAccountSDK with PayImpl) to the ChannelInterface contract,
 * and fans login, payment, role and lifecycle events out to AppsflyerUtil and to optional
 * TouTiaoUtil, UcUtil, GDTUtil, KuaishouUtil and BaiduUtil helpers. The constructor fixes which
 * helpers are active from the channel's extendInfo JSON. onCreate and applicationInit must then
 * run so the helpers and SDK are set up and mAfClient is read. Later calls such as login, pay and
 * setUserExtData0 consult those flags on every event. invokeSpecialFunction adds numbered extras
 * like binding callbacks, real-name queries, sharing and custom AppsFlyer events, each reporting
 * back through a caller-supplied CommonCallback.
 */
package com.belrevex.open.fastaccess.channel.impl.belrevex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.BindPhoneCallback;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ChannelInterface;
import com.belrevex.open.fastaccess.channel.CommonCallback;
import com.belrevex.open.fastaccess.channel.EquipmentDataSender;
import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.UserExtDataKeys;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.callback.LoginCallback;
import com.belrevex.open.fastaccess.channel.callback.RealNameAuthCallBack;
import com.belrevex.open.fastaccess.channel.customerservice.CustomerServiceVoidImpl;
import com.belrevex.open.fastaccess.channel.customerservice.IMessageNotice;
import com.belrevex.open.fastaccess.channel.permission.Permission;
import com.belrevex.open.fastaccess.channel.permission.PermissionUtil;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.SysUtil;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.callback.ShareCallback;
import com.belrevex.sdk.floatwindow.RedDotType;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;
import com.belrevex.sdk.share.ShareUtils;

import java.util.HashMap;
import java.util.Map;

public class BELREVEXChannelInterfaceImpl extends AbstractChannelInterfaceImpl implements ChannelInterface {
    /**
     * Gates every AppsFlyer event, including login, purchase and role events. It stays false until
     * applicationInit reads "afClient" from initConfigResponse; when that value can't be parsed it
     * becomes true.
     */
    private boolean mAfClient;
    /**
     * The has* flags are final and set once in the constructor, so a channel's set of active
     * helpers can't change for the life of this object.
     */
    private final boolean hasTouTiao;
    private final boolean hasUc;
    private final boolean hasGdt;
    private final boolean hasKuaishou;
    private final boolean hasBaidu;

    public BELREVEXChannelInterfaceImpl(BuildPackageInfo packageInfo) {
        super(packageInfo);
        // extendInfo is the channel's JSON config. When it is absent or parses to null, an empty
        // object is used, so every getString below returns null and the matching flag becomes
        // false instead of throwing.
        JSONObject jsonObject = JSON.parseObject(packageInfo.getChannelInfo().getExtendInfo());
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        String touTiaoAid = jsonObject.getString("touTiaoAid");
        // A helper counts as present only when its id is non-empty; a key holding "" disables it
        // just as a missing key does.
        hasTouTiao = !TextUtils.isEmpty(touTiaoAid);
        String ucDataAppID = jsonObject.getString("ucDataAppID");
        hasUc = !TextUtils.isEmpty(ucDataAppID);
        String gdtUserActionSetID = jsonObject.getString("gdtUserActionSetID");
        hasGdt = !TextUtils.isEmpty(gdtUserActionSetID);
        // The Kuaishou and Baidu decisions are left to their helpers' own checks, which receive
        // both the context and the full config.
        hasKuaishou = KuaishouUtil.hasKuaishou(currentContext, jsonObject);
        hasBaidu = BaiduUtil.hasBaidu(currentContext, jsonObject);
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);

        // Helper setup runs after the base onCreate, and only for the flags that are true.
        if (hasTouTiao) {
            TouTiaoUtil.init(context, buildPackageInfo.getChannelInfo());
        }
        // UC, Kuaishou and Baidu share a single READ_PHONE_STATE request. UC's launch event and
        // Kuaishou's init and activation are deferred into that request's callback rather than run
        // here.
        if (hasUc||hasKuaishou||hasBaidu) {
            setPermissionForUc(context);
        }
        if (hasUc) {
            // UcUtil needs the Application, obtained from the context, rather than the Activity.
            UcUtil.init((Application) context.getApplicationContext(), buildPackageInfo.getChannelInfo());
        }
        if (hasGdt) {
            GDTUtil.init(context, buildPackageInfo.getChannelInfo());
        }

    }

    @Override
    public void applicationInit(final Context context) {
        // The value is read here, before HLAccountSDK.init registers the callbacks that check it
        // on each login.
        mAfClient = getInitResBooleanValue(initConfigResponse, "afClient");
        AppsflyerUtil.start(context);

        // The context must be an Activity or this cast throws. The callbacks registered here run
        // on every later login result and logout, long after applicationInit returns.
        HLAccountSDK.init((Activity) context, buildPackageInfo, new LoginCallback() {
            //登录失败回调
            public void onLoginFailed(String msg) {
                //为官服提供登录回调
                sendLoginCallback("fail:" + msg);
                // The game's listener is told of the failure before the helpers record a failed
                // login or registration, so the helpers' order doesn't affect what the game sees.
                BELREVEXChannelInterfaceImpl.this.loginCallback2.onLoginFailed(msg);
                if (hasTouTiao) {
                    TouTiaoUtil.login("belrevex", null, false);
                }
                if (hasUc) {
                    UcUtil.register("mobile", false);
                }
                if (hasGdt){
                    GDTUtil.register("mobile",false);
                }
                // Kuaishou gets the same onRegister call on failure as on success; only Baidu and
                // the others receive the outcome flag.
                if (hasKuaishou) KuaishouUtil.onRegister();
                if (hasBaidu) BaiduUtil.onRegister(false, "belrevex", null);
            }

            //登录成功回调
            public void onLoginSuccess(UserLoginResponse user) {
                //为官服提供登录回调
                sendLoginCallback("success");

                //上报AF登录信息
                if (mAfClient) {
                    Map<String, Object> eventValues = new HashMap<String, Object>();
                    eventValues.put("af_success", "true");
                    eventValues.put("af_customer_user_id", user.getUid());
                    eventValues.put("af_channel", user.getChannel());
                    AppsflyerUtil.logEvent(context, "af_login", eventValues);
                }
                EquipmentDataSender.send(UserExtDataKeys.Action.login_channel);//为官服提供登录回调
                boolean bindPhone = false;
                boolean bindEmail = false;
                // Only BelrevexUserLoginResponse carries bind state. For other response types, both
                // flags stay false and extendInfo is left untouched.
                if (user instanceof BelrevexUserLoginResponse) {
                    if (user.getExtendInfo() == null) {
                        user.setExtendInfo(new HashMap<String, Object>());
                    }
                    bindPhone = ((BelrevexUserLoginResponse) user).isBindPhone();
                    bindEmail = ((BelrevexUserLoginResponse) user).isBindEmail();
                    user.getExtendInfo().put("isBindPhone", bindPhone);//手机绑定状态
                    user.getExtendInfo().put("isBindEmail", bindEmail);//邮箱绑定状态
                }

                if (hasTouTiao) {
                    String method;
                    // The login method reported to TouTiao is chosen by priority: a bound phone
                    // wins over a bound email, and otherwise "belrevex" is used.
                    if (bindPhone) {
                        method = "phone";
                    } else if (bindEmail) {
                        method = "email";
                    } else {
                        method = "belrevex";
                    }
                    // The uid is turned into a String by concatenation, so a numeric uid such as
                    // 1024 is sent as "1024".
                    TouTiaoUtil.login(method, "" + user.getUid(), true);
                }
                if (hasUc) {
                    UcUtil.register("mobile", true);
                }
                if (hasGdt){
                    GDTUtil.register("mobile",true);
                }
                if (hasKuaishou) KuaishouUtil.onRegister();
                if (hasBaidu) BaiduUtil.onRegister(true, "belrevex", user.getUid());
                // This runs only after extendInfo holds isBindPhone and isBindEmail, so the game's
                // listener can read the bind state from the user object.
                BELREVEXChannelInterfaceImpl.this.loginCallback2.onLoginSuccess(user);

                // Customer service is set up after each successful login, not once at init, and
                // only when openCustomerService allows it.
                initCustomerService(context);

            }

            //注销成功回调
            public void onLogout(Object... objects) {
                //为官服提供登录回调
                BELREVEXChannelInterfaceImpl.this.loginCallback2.onLogout();
                if (hasTouTiao) {
                    TouTiaoUtil.loginOut();
                }
            }

        });

        //初始化支付类
        boolean landscape = getInitResBooleanValue(initConfigResponse, "landscape");
        // The landscape flag comes from initConfigResponse through the same parser as afClient. A
        // malformed config therefore means landscape, because parse errors yield true.
        PayImpl.init((Activity) context, this, buildPackageInfo, landscape);

        // Init success is reported at once after the synchronous init calls. It does not wait for
        // any login.
        initCallback.onInitSuccess(null);

        // This checkout event fires once per applicationInit with only af_success. It is not tied
        // to any actual payment.
        if (mAfClient) {
            //上报AF支付信息
            Map<String, Object> eventValues = new HashMap<String, Object>();
            eventValues.put("af_success", "true");
            AppsflyerUtil.logEvent(context, "af_initiated_checkout", eventValues);
        }

    }

    @Override
    public Map<Integer, String> getSpecialFunctionCodes() {
        // A new map is built on each call. Its keys 1 to 8 are the codes that
        // invokeSpecialFunction handles, and the values are descriptive labels only.
        Map<Integer, String> specialFunctionCodes = new HashMap<Integer, String>();
        specialFunctionCodes.put(1, "设置绑定手机号回调,参数CommonCallback，收到回调即是绑定成功");
        specialFunctionCodes.put(2, "设置实名认证回调,参数CommonCallback，收到回调即是绑定成功");
        specialFunctionCodes.put(3, "查询实名制情况及是否成年, 返回Json格式");
        specialFunctionCodes.put(4, "QQ分享");
        specialFunctionCodes.put(5, "微信消息分享");
        specialFunctionCodes.put(6, "微信图片分享");
        specialFunctionCodes.put(7, "微信网页分享");
        specialFunctionCodes.put(8, "Appsflyer报送");
        return specialFunctionCodes;
    }

    @Override
    public void invokeSpecialFunction(final int functionCode, Object... params) {
        LogUtil.d("invokeSpecialFunction:functionCode=" + functionCode);
        try {
            if (functionCode == 1) {
                if (null != params && params.length >= 1) {
                    // Code 1 accepts either of the two CommonCallback types. The newer type is
                    // also told the function code and success=true; any other params[0] is
                    // ignored.
                    if (params[0] instanceof CommonCallback) {
                        final CommonCallback commonCallback = (CommonCallback) params[0];
                        // Setting a bind callback replaces any earlier one, whether it came from
                        // here or from setBindPhoneCallback.
                        HLAccountSDK.setBindPhoneCallback(new BindPhoneCallback() {
                            @Override
                            public void onBindSuccess() {
                                commonCallback.process();
                            }
                        });
                    } else if (params[0] instanceof com.belrevex.open.fastaccess.channel.callback.CommonCallback
                    ) {
                        final com.belrevex.open.fastaccess.channel.callback.CommonCallback commonCallback = (com.belrevex.open.fastaccess.channel.callback.CommonCallback)
                                params[0];
                        HLAccountSDK.setBindPhoneCallback(new BindPhoneCallback() {
                            @Override
                            public void onBindSuccess() {
                                commonCallback.process(functionCode, true);
                            }
                        });
                    }

                }
            }
            if (functionCode == 2 && null != params && params.length >= 1 &&
                    params[0] instanceof com.belrevex.open.fastaccess.channel.callback.CommonCallback) {
                  final com.belrevex.open.fastaccess.channel.callback.CommonCallback commonCallback = (com.belrevex.open.fastaccess.channel.callback.CommonCallback)
                          params[0];
                // The wrapper swaps the SDK's function code for the caller's, so the caller always
                // sees 2 along with the SDK's success flag and payload.
                HLAccountSDK.setRealNameCallback(new com.belrevex.open.fastaccess.channel.callback.CommonCallback() {
                    @Override
                    public void process(int sdkFunctionCode, boolean success, Object... objects) {
                        commonCallback.process(functionCode, success, objects);
                    }
                });
            }
            if (functionCode == 3 && null != params && params.length >= 1 &&
                    params[0] instanceof com.belrevex.open.fastaccess.channel.callback.CommonCallback) {

                final com.belrevex.open.fastaccess.channel.callback.CommonCallback commonCallback = (com.belrevex.open.fastaccess.channel.callback.CommonCallback)
                        params[0];
                // The real-name result is relayed unchanged except for the function code, which
                // becomes 3. getRealNameAuth consumes the same query in parsed form.
                HLAccountSDK.queryRealNameStatusAndAge(getCurrentContext(), new com.belrevex.open.fastaccess.channel.callback.CommonCallback() {
                    @Override
                    public void process(int sdkFunctionCode, boolean success, Object... objects) {
                        commonCallback.process(functionCode, success, objects);
                    }
                });
            }
            if (functionCode == 4 && null != params && params.length >= 1 &&
                    params[0] instanceof com.belrevex.open.fastaccess.channel.callback.CommonCallback) {
                final com.belrevex.open.fastaccess.channel.callback.CommonCallback commonCallback = (com.belrevex.open.fastaccess.channel.callback.CommonCallback)
                        params[0];
                // Code 4 needs eight params in order: callback, url, title, desc, imageUrl, type,
                // qzoneType and localImageUrl. The length check above only guarantees the first.
                String url = (String) params[1];
                String title = (String) params[2];
                String desc = (String) params[3];
                String imageUrl = (String) params[4];

                int type;
                // type and qzoneType may arrive as a String or an Integer. For example "1" parses
                // to 1, while a non-numeric string throws into the outer catch.
                if (params[5] instanceof String) {
                    type = Integer.parseInt((String) params[5]);
                } else {
                    type = (Integer) params[5];
                }
                int qzoneType;
                if (params[6] instanceof String) {
                    qzoneType = Integer.parseInt((String) params[6]);
                } else {
                    qzoneType = (Integer) params[6];
                }
                String localImageUrl = (String) params[7];

                LogUtil.d("qq share url:" + url + ",title:" + title + ",desc:" + desc + ",imageUrl:" + imageUrl + ",localImageUrl:" + localImageUrl +
                        ",type:" + type + ",qzoneType:" + qzoneType);
                ShareUtils.shareQqImageText(getCurrentContext(), url, title, desc, imageUrl, localImageUrl, type, qzoneType,
                        new ShareCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        LogUtil.d("qq share success:" + msg );
                        commonCallback.process(functionCode, true, msg);
                    }

                    @Override
                    public void onFail(String failed) {
                        LogUtil.d("qq share onFail:" + failed );
                        commonCallback.process(functionCode, false, failed);
                    }

                    @Override
                    public void onCancel() {
                        // Every share branch reports a cancel as success=false with the payload
                        // "onCancel", so callers can't tell a cancel from a failure by the flag
                        // alone.
                        commonCallback.process(functionCode, false, "onCancel");
                    }
                });
            }
            if (functionCode == 5 && null != params && params.length >= 1 &&
                    params[0] instanceof com.belrevex.open.fastaccess.channel.callback.CommonCallback) {
                final com.belrevex.open.fastaccess.channel.callback.CommonCallback commonCallback = (com.belrevex.open.fastaccess.channel.callback.CommonCallback)
                        params[0];
                String desc = (String) params[1];
                // Codes 5, 6 and 7 take type only as an Integer, unlike code 4, so a String here
                // throws into the outer catch.
                int type = (Integer) params[2];
                ShareUtils.shareText(getCurrentContext(), desc, type, new ShareCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        commonCallback.process(functionCode, true, msg);
                    }

                    @Override
                    public void onFail(String failed) {

                        commonCallback.process(functionCode, false, failed);
                    }

                    @Override
                    public void onCancel() {
                        commonCallback.process(functionCode, false, "onCancel");
                    }
                });
            }
            if (functionCode == 6 && null != params && params.length >= 1 &&
                    params[0] instanceof com.belrevex.open.fastaccess.channel.callback.CommonCallback) {
                final com.belrevex.open.fastaccess.channel.callback.CommonCallback commonCallback = (com.belrevex.open.fastaccess.channel.callback.CommonCallback)
                        params[0];
                Bitmap bmp = null;
                // A params[1] that isn't a Bitmap is caught and logged here, leaving bmp null. The
                // share still proceeds with the path from params[3].
                try {
                    if (params[1] != null) {
                        bmp = (Bitmap) params[1];
                    }
                } catch (Exception e) {
                    LogUtil.e("分享时BitMap异常：" + e.getMessage());
                }
                int type = (Integer) params[2];
                String path = (String) params[3];
                ShareUtils.shareImage(getCurrentContext(),
                        bmp,
                        type, path,
                        new ShareCallback() {
                            @Override
                            public void onSuccess(String msg) {
                                commonCallback.process(functionCode, true, msg);
                            }

                            @Override
                            public void onFail(String failed) {
                                commonCallback.process(functionCode, false, failed);
                            }

                            @Override
                            public void onCancel() {
                                commonCallback.process(functionCode, false, "onCancel");
                            }
                        });
            }
            if (functionCode == 7 && null != params && params.length >= 1 &&
                    params[0] instanceof com.belrevex.open.fastaccess.channel.callback.CommonCallback) {
                final com.belrevex.open.fastaccess.channel.callback.CommonCallback commonCallback = (com.belrevex.open.fastaccess.channel.callback.CommonCallback)
                        params[0];
                String title = (String) params[1];
                String description = (String) params[2];
                String url = (String) params[3];
                int type = (Integer) params[4];
                // Code 7 expects callback, title, description, url, type and a thumbnail Bitmap,
                // in that order.
                Bitmap bitmap = (Bitmap) params[5];

                ShareUtils.shareUrl(getCurrentContext(), title, description, url, type, bitmap, new ShareCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        commonCallback.process(functionCode, true, msg);
                    }

                    @Override
                    public void onFail(String failed) {
                        commonCallback.process(functionCode, false, failed);
                    }

                    @Override
                    public void onCancel() {
                        commonCallback.process(functionCode, false, "onCancel");
                    }
                });
            }
            //Appsflyer报送
            if (functionCode == 8 && null != params && params.length >= 1) {
                LogUtil.i("AF报送参数:" + params.toString());
                String eventType = (String) params[0];
                String eventVal = (String) params[1];
                Map<String, Object> eventValues = new HashMap<String, Object>();
                eventValues.put(eventType, eventVal);
                AppsflyerUtil.logEvent(currentContext, eventType, eventValues);
            }

        } catch (Exception e) {
            LogUtil.e("调用异常:" + e.getMessage());
        }
    }

    private void initCustomerService(Context context) {
        try {
            // openCustomerService is checked on every call. Returning early skips setup for this
            // login.
            if (!openCustomerService()) {
                return;
            }
            CustomerServiceVoidImpl.getInterface().init(context,
                    this,
                    buildPackageInfo,
                    new IMessageNotice() {
                        @Override
                        public void notice(Message msg) {
                            try {
                                // Only messages with what == 0 are handled. arg1 == 0 hides the
                                // customer-service red dot and any other arg1 shows it; all other
                                // message kinds are ignored.
                                if (msg.what == 0) {
                                    if (msg.arg1 == 0) {
                                        HLAccountSDK.showOrHideRedDot(false, RedDotType.CustomerService);
                                    } else {
                                        HLAccountSDK.showOrHideRedDot(true, RedDotType.CustomerService);
                                    }
                                }
                            } catch (Exception e) {
                                LogUtil.e(e.getMessage(), e);
                            }
                        }
                    });
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }
    }


    private boolean landscape(String landscape) {
        try {
            return "true".equalsIgnoreCase(JSON.parseObject(JSON.parseObject(landscape).getString("value")).getString("landscape"));
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Parses res as JSON, parses its "value" field as JSON again, and compares that object's
     * params entry with "true" ignoring case. For example {"value":{"afClient":"TRUE"}} gives true
     * for "afClient". A parsed object without the key gives false, but any exception while parsing
     * gives true.
     */
    private boolean getInitResBooleanValue(String res, String params) {
        try {
            return "true".equalsIgnoreCase(JSON.parseObject(JSON.parseObject(res).getString("value")).getString(params));
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public void login(final Context context, Object customParam) {
        // The official-server notice goes out before the SDK login starts, so it is sent even if
        // the login later fails.
        sendInvokeChannelLogin();//为官服提供调用登录回调
        HLAccountSDK.login(context, initConfigResponse);

        // Baidu's privacy status is set after every login request, whatever its result.
        if (hasBaidu) BaiduUtil.setPrivacyStatus();
    }

    @Override
    public void pay(final Context context, final PayParams payParams, final PayCallback payCallback) {
        // A pay call made while logged out shows a toast and returns without ever invoking
        // payCallback, so callers waiting on it get no result.
        if (!HLAccountSDK.isLogined()) {
            Toast.makeText(context, "必须先登录！", Toast.LENGTH_LONG).show();
            return;
        }

        if (hasGdt) {
            GDTUtil.openCashier(payParams);
        }

        // Wrapping lets the game's callback and the helpers share one success path. Failures are
        // only forwarded and reach no helper.
        final PayCallback wrappedPayCallback = new PayCallback() {
            @Override
            public void onSuccess(String orderId) {

                //上报支付成功,af_purchase事件
                Map<String, Object> eventValues = new HashMap<String, Object>();
                // eventValues is built on every success, but it is only sent when mAfClient is
                // true.
                eventValues.put("af_success", "true");
                // Amount is reported in yuan: an amount of 1999 reports 19.99.
                eventValues.put("af_revenue", payParams.getAmount() / 100f);
                // af_order_id carries the item id from payParams, not the orderId passed to
                // onSuccess.
                eventValues.put("af_order_id", payParams.getItemId());
                eventValues.put("af_currency", "CNY");
                if (mAfClient) {
                    AppsflyerUtil.logEvent(context, "af_purchase", eventValues);
                }
                // The game learns of success before the helpers report the purchase. An exception
                // thrown by the game's callback would therefore skip those reports.
                payCallback.onSuccess(orderId);

                if (hasTouTiao) {
                    TouTiaoUtil.pay(payParams, true);
                }
                if (hasUc) {
                    UcUtil.pay(payParams, true);
                }
                if (hasGdt){
                    GDTUtil.pay(payParams,true);
                }

                if (hasKuaishou) KuaishouUtil.onPay(payParams);
                if (hasBaidu) BaiduUtil.onPay(payParams,orderId,"success");

            }

            @Override
            public void onFail(String msg) {
                payCallback.onFail(msg);
            }
        };
        String channelUserId="";

        // The callback info is rebuilt through getCallBackInfo with an empty channel user id
        // before PayImpl receives payParams.
        payParams.setCallbackInfo(getCallBackInfo(channelUserId,false,payParams.getCallbackInfo()));
        // The context must be an Activity, and userLoginResponse is the one kept by the base
        // class.
        PayImpl.pay((Activity) context, userLoginResponse, payParams, buildPackageInfo, initConfigResponse, wrappedPayCallback);

    }

    @Override
    public boolean hasAccountManage() {
        return true;
    }

    @Override
    public void accountManage(Context context, Object customParam) {
        HLAccountSDK.accountManage();
    }

    @Override
    protected void setUserExtData0(Context context, Map<String, String> userExtData) {
        // The SDK is given the role data before any event is reported, and it gets it whatever the
        // ACTION.
        HLAccountSDK.setUserExtData(context, userExtData);
        // ACTION selects the event: "1" entering a server, "2" a level-up, "3" role creation. Any
        // other value, or none, reports nothing beyond the SDK call.
        String action = userExtData.get("ACTION");

        //上报AF角色信息
        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("af_success", "true");
        if (mAfClient) {
            if ("1".equals(action)) {
                AppsflyerUtil.logEvent(context, "af_enter_server", eventValues);
            } else if ("2".equals(action)) {
                AppsflyerUtil.logEvent(context, "af_level_up", eventValues);
            } else if ("3".equals(action)) {
                AppsflyerUtil.logEvent(context, "af_create_role", eventValues);
            }
        }
        if (hasTouTiao) {
            if ("2".equals(action)) {
                String levelName = userExtData.get("ROLE_LEVEL");
                TouTiaoUtil.levelUpdate(levelName);
            } else if ("3".equals(action)) {
                TouTiaoUtil.register("belrevex", true);
                String roleId = userExtData.get("ROLE_ID");
                TouTiaoUtil.createGameRole(roleId);
            }
        }
        if (hasUc) {
            if ("2".equals(action)) {
                String levelName = userExtData.get("ROLE_LEVEL");
                UcUtil.levelUpdate(levelName);
            } else if ("3".equals(action)) {
                UcUtil.createRole("belrevex", true);
            }
        }
        if (hasGdt) {
            if ("2".equals(action)) {
                String levelName = userExtData.get("ROLE_LEVEL");
                // For GDT, ROLE_LEVEL must be a decimal integer string such as "12". A null or
                // non-numeric value makes parseInt throw out of this method, and nothing here
                // catches it.
                GDTUtil.levelUpdate(Integer.parseInt(levelName));
            } else if ("3".equals(action)) {
                String userName = userExtData.get("ROLE_NAME");
                GDTUtil.createRole(userName);
            }
        }

    }

    @Override
    public void logout(Context context, Object customParam) {
        HLAccountSDK.logout((Activity) context, customParam);
    }

    @Override
    public void exit(Context context, Object customParam, final ExitCallback exitCallback) {
        // The dialog is shown before its content is set. Its layout and button ids are looked up
        // by name at run time from the app's own resources.
        final AlertDialog dialog = new AlertDialog.Builder(
                context, AlertDialog.THEME_HOLO_LIGHT).create();
        dialog.show();

        final Window window = dialog.getWindow();
        if (null != window) {
            SysUtil.setFuLLScreen(window);
            Resources res = context.getResources();
            //设置Dialog布局
            final int exitLayoutId = res.getIdentifier("hl_sdk_exit", "layout", context.getPackageName());
            final int okBtnId = res.getIdentifier("hl_exit_btn", "id", context.getPackageName());
            final int cancelBtnId = res.getIdentifier("hl_cancel_btn", "id", context.getPackageName());
            window.setContentView(exitLayoutId);

            window.setGravity(Gravity.CENTER);

            //设置Dialog 按钮事件
            View.OnClickListener onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Both buttons share this listener. Only the OK button runs the exit reports
                    // and exitCallback, and only when exitCallback is non-null; either button then
                    // closes the dialog.
                    if (exitCallback != null && v != null && v.getId() == okBtnId) {
                        if (hasUc) {
                            UcUtil.exit();
                        }
                        if (hasGdt){
                          GDTUtil.customEvent("EXIT");
                        }
                        exitCallback.onExitSuccess("");
                    }

                    dialog.dismiss();
                }
            };

            window.findViewById(okBtnId).setOnClickListener(onClickListener);
            window.findViewById(cancelBtnId).setOnClickListener(onClickListener);
        }
    }

    @Override
    public void switchAccount(Context context) {
        // Switching accounts is just a logout with no custom parameter, so any further account
        // handling follows from the SDK's logout flow.
        logout(context,null);
    }

    @Override
    public void onPause(Context context) {
        // Each lifecycle method calls the base class first, then the SDK, then the active helpers.
        super.onPause(context);
        HLAccountSDK.onPause(context);

        if (hasTouTiao) {
            TouTiaoUtil.isResume(context, false);
        }

        if (hasKuaishou) KuaishouUtil.onPause(context);
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);

        HLAccountSDK.onResume(context);

        if (hasTouTiao) {
            TouTiaoUtil.isResume(context, true);
        }

        if (hasGdt) {
            // GDTUtil.launchApp runs on every resume, not only the first one.
            GDTUtil.launchApp();
        }

        if (hasKuaishou) KuaishouUtil.onResume(context);
    }

    @Override
    public void onDestroy(Context context) {
        super.onDestroy(context);
        HLAccountSDK.onDestroy(context);
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(context, requestCode, resultCode, data);
        HLAccountSDK.onActivityResult(context, requestCode, resultCode, data);
    }

    @Override
    public void setBindPhoneCallback(BindPhoneCallback callback) {
        HLAccountSDK.setBindPhoneCallback(callback);
    }

    @Override
    public void getRealNameAuth(Activity activity, final RealNameAuthCallBack callBack, boolean isOldType) {

        HLAccountSDK.queryRealNameStatusAndAge(getCurrentContext(), new com.belrevex.open.fastaccess.channel.callback.CommonCallback() {
            @Override
            public void process(int functionCode, boolean success, Object... objects) {
                // A result counts only when success is true and objects[0] is a String of JSON.
                // Anything else gets the fixed retry message.
                if (success && null != objects && objects.length > 0 && objects[0] instanceof String) {
                    JSONObject infos = JSON.parseObject(objects[0].toString());
                    // fastjson's getIntValue gives 0 for a missing key, so a reply without
                    // realName is treated as not verified.
                    int realName = infos.getIntValue("realName");
                    int adult = infos.getIntValue("adult");
                    int age = infos.getIntValue("age");
                    if (1 != realName) {
                        callBack.onFail("未实名");
                        return;
                    }
                    // The age is passed only when positive. For example
                    // {"realName":1,"adult":0,"age":15} gives onSuccess(false, 15, null), while
                    // age 0 is passed as null.
                    callBack.onSuccess(1 == adult, age <= 0 ? null : age, null);
                } else {
                    callBack.onFail("网络异常请重试");
                }

            }
        });

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded to BaiduUtil only when Baidu is active. The base class
        // always gets them first.
        if (hasBaidu) {
            LogUtil.d("baidu_action","onRequestPermissionsResult----------------------------");
            BaiduUtil.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }

    }

    /**
     * Called from onCreate when UC, Kuaishou or Baidu is active. The context must be an Activity
     * or the cast below throws.
     */
    public void setPermissionForUc(final Context context) {
        LogUtil.i("开始激活快手000");
        // The permission to request is set through a static call before the request is made.
        Permission.setPermissions(Manifest.permission.READ_PHONE_STATE,null);
        PermissionUtil.requestPermissions((Activity) context, new Permission() {

            @Override
            protected void setPermissionsDetails(Map<String, String> map) {
                LogUtil.i("setPermissionForUc....");
            }

            @Override
            public void callBack() {
                // UC's launch event and Kuaishou's init followed by activation run only here, when
                // the permission flow invokes callBack. Kuaishou must be initialised before
                // onAppActive.
                if (hasUc)  UcUtil.launchApp();
                if (hasKuaishou) {
                    LogUtil.i("快手进行激活打点....");
                    KuaishouUtil.init(context, buildPackageInfo.getChannelInfo());
                    KuaishouUtil.onAppActive();
                }
            }
        });
    }

}
