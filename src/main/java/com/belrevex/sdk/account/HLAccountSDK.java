/*
 * Account and login front end for the game: a single shared instance holds the package config, the
 * merged channel settings, the current login response and the game's callbacks. The init methods
 * read channel_config.json from assets, create that instance once and set up HTTP and sharing.
 * login then fetches or takes the server config, copies it into channelInfo and opens the login
 * page. The login pages report back through onLoginFinish, which runs the post-login dialogs,
 * real-name checks and heartbeat before telling the game. beforePay and onPayCheckFinish gate
 * payment on account upgrade and real-name state. Most static entry points need init to have
 * succeeded first, and the static isLogining flag allows one login flow at a time.
 */
package com.belrevex.sdk.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import association.AbsActionImpl;
import association.AbsActionInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.BindPhoneCallback;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.open.fastaccess.channel.callback.CommonCallback;
import com.belrevex.open.fastaccess.channel.callback.LoginCallback;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.open.fastaccess.channel.util.SysUtil;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.beat.BeatServiceImpl;
import com.belrevex.sdk.callback.CheckAdultLoginCallBack;
import com.belrevex.sdk.callback.RealNameCallBack;
import com.belrevex.sdk.channel.Constants;
import com.belrevex.sdk.floatwindow.MyWindowManager;
import com.belrevex.sdk.floatwindow.RedDotType;
import com.belrevex.sdk.fragment.QqLoginFragment;
import com.belrevex.sdk.fragment.SdkRealNameAuthFragment;
import com.belrevex.sdk.fragment.TapLoginFragment;
import com.belrevex.sdk.model.BELREVEXChannelInfo;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;
import com.belrevex.sdk.model.LoginInfo;
import com.belrevex.sdk.share.ShareUtils;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.RealNameUtil;
import com.belrevex.sdk.utils.SaveRecoveryCodeUtil;
import com.belrevex.sdk.utils.ShowLoginToastUtil;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class HLAccountSDK {
    /**
     * Set true after each successful onLoginFinish, even before the game hears of success when the
     * real-name lookup is still pending; set false by logout and by a failed login.
     */
    public boolean isLogined = false;

    public BuildPackageInfo buildPackageInfo; // 通用参数设置类
    public LoginCallback loginCallback; // 登录回调
    private BindPhoneCallback bindPhoneCallback;
    /**
     * The response of the current login, set in onLoginFinish. beforePay, onPayCheckFinish,
     * realNameDialog and the query methods read it without a null check, so they need a finished
     * login.
     */
    public BelrevexUserLoginResponse response;
    /**
     * Built from the package's extend info in the constructor, then overwritten field by field by
     * initConfig with the server config. A non-null getAutoShowBindPhoneFromServer() is what login
     * treats as "config already loaded".
     */
    public BELREVEXChannelInfo channelInfo; // 特殊参数
    private Activity activity; // 游戏Activity
    private String serverName; // 区服名
    private CommonCallback realNameCallback; // 实名回调

    /**
     * Gate for the whole login flow: login returns at once while it is true, and onLoginFinish
     * ignores any result that arrives while it is false.
     */
    public static boolean isLogining = false;
    private static boolean communityOpenWithBrowser = false;
    /**
     * Pending payment check: kept while an upgrade or real-name page is open, and cleared once one
     * of its methods has been called.
     */
    private StartPayCallback startPayCallback = null;

    /**
     * Becomes true only after initConfig has parsed the server config without error; before that
     * isQuickRegister returns false.
     */
    private boolean quickRegister = false; // 是否开启快速注册
    private boolean isOversea; // 是否是海外版本

    /**
     * Parses the extend-info JSON of the channel info into channelInfo. If that JSON is null or
     * malformed the exception escapes and init fails.
     */
    private HLAccountSDK(BuildPackageInfo buildPackageInfo) {
        this.buildPackageInfo = buildPackageInfo;
        channelInfo = JSON.parseObject(buildPackageInfo.getChannelInfo().getExtendInfo(), BELREVEXChannelInfo.class);
    }

    /**
     * Created by the first init call and never replaced. Later init calls keep its
     * buildPackageInfo and channelInfo but overwrite the activity, callback and oversea flag.
     */
    public static HLAccountSDK instance;

    public static void onApplicationCreate(Context context) {
    }


    /**
     * 初始化
     *
     * @param gameActivity
     * @param loginCallback
     */
    public synchronized static void init(final Activity gameActivity, LoginCallback loginCallback) {
        // Same as the three-argument form with isOversea false.
        init(gameActivity, loginCallback, false);
    }

    public synchronized static void init(final Activity gameActivity, LoginCallback loginCallback, boolean isOversea) {
        // Returns null if the asset is missing or cannot be parsed. In that case only the toast is
        // shown, instance stays unset and later calls log an init error.
        BuildPackageInfo belrevexLoginConfigInfo = getBelrevexLoginConfigInfo(gameActivity);
        // Fills the shared static config only when nothing has set it yet, so a value placed there
        // earlier wins over the asset file.
        if (AbstractChannelInterfaceImpl.buildPackageInfo == null) {
            AbstractChannelInterfaceImpl.buildPackageInfo = belrevexLoginConfigInfo;
        }
        if (belrevexLoginConfigInfo == null) {
            Toast.makeText(gameActivity, R.string.hl_java_code_init, Toast.LENGTH_SHORT).show();
        } else {
            // The instance is created before the HTTP service is set up. The HTTP service then
            // gets 20000 ms connection and 12000 ms read timeouts and three worker threads.
            init(gameActivity, belrevexLoginConfigInfo, loginCallback, isOversea);
            /**
             * http 请求工具类初始化，主要包含5个内容
             * @param context
             *            application Context
             * @param config
             *            初始化配置
             * @param connectionTimeout
             *            connection timeout
             * @param readTimeout
             *            read timeout
             * @param maxTask
             *            http task executor core pool size
             */
            AccessHttpService.init(gameActivity, belrevexLoginConfigInfo, 20 * 1000, 12 * 1000, 3);
            // onActivityResult forwards to ShareUtils.getInstance(), so sharing results depend on
            // this call having run.
            ShareUtils.init(gameActivity);
        }
    }

    /**
     * 初始化
     *
     * @param gameActivity
     * @param buildPackageInfo
     * @param loginCallback
     */
    public synchronized static void init(Activity gameActivity, BuildPackageInfo buildPackageInfo, LoginCallback loginCallback) {
        // Same as the four-argument form with isOversea false.
        init(gameActivity, buildPackageInfo, loginCallback, false);
    }

    public synchronized static void init(Activity gameActivity, BuildPackageInfo buildPackageInfo, LoginCallback loginCallback, boolean isOversea) {
        LogUtil.d("HLSDK init");
        if (instance == null) {
            // The constructor runs only for the first init; its buildPackageInfo is kept for all
            // later calls.
            instance = new HLAccountSDK(buildPackageInfo);
        }
        instance.isOversea = isOversea;
        instance.activity = gameActivity;
        // Every callback the rest of the class invokes is this wrapper, never the game's object
        // directly.
        loginCallback = new CheckAdultLoginCallBack(loginCallback, gameActivity);//包装一层为了实名状态变登录打开关闭状态的实名
        instance.loginCallback = loginCallback;
        AccountManager.init(gameActivity);
    }

    /**
     * 读取assets中channel_config.json的通用参数
     */
    private static BuildPackageInfo getBelrevexLoginConfigInfo(Activity context) {
        try {
            // readLine drops the line breaks, so the lines are joined without separators before
            // parsing. That is harmless for JSON, whose whitespace between tokens carries no
            // meaning.
            InputStream is = context.getAssets().open("channel_config.json");
            StringBuilder sb = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            String temp = null;
            while ((temp = bufferedReader.readLine()) != null) {
                sb.append(temp);
            }
            is.close();
            bufferedReader.close();
            // Any read or parse exception falls through to the catch, which logs it and returns
            // null rather than throwing to init.
            return JSON.parseObject(sb.toString(), BuildPackageInfo.class);
        } catch (Exception e) {
            LogUtil.e("初始化失败,读取或者解析hoolai_login_config出错", e);
            return null;
        }
    }

    public CommonCallback getRealNameCallback() {
        return realNameCallback;
    }

    public static void setRealNameCallback(CommonCallback realNameCallback) {
        // Has no null check and throws if called before init.
        instance.realNameCallback = realNameCallback;
    }

    public static Activity getGameActivity() {
        return instance.activity;
    }

    /**
     * 登录
     *
     * @param gameActivity
     * @param initConfigResponse server返回初始化配置
     */
    public static void login(Context gameActivity, String initConfigResponse) {
        // Before init there is nothing to log in with, so the call only logs and returns without
        // invoking any callback.
        if (instance == null) {
            LogUtil.e("HLAccountSDK必须先进行初始化");
            return;
        }
        try {
            // A second login while one is running is dropped silently, with no failure callback.
            if (isLogining) // 登录处理时不让调用登录
            {
                return;
            }

            // A null value means initConfig has not yet succeeded. The server config is then taken
            // from initConfigResponse if given, else fetched from the open API with the channel
            // id.
            if (instance.channelInfo.getAutoShowBindPhoneFromServer() == null) {
                if (!TextUtils.isEmpty(initConfigResponse)) {
                    // initConfig sets isLogining itself before opening the login page, so it is
                    // not set on this path.
                    instance.initConfig(gameActivity, initConfigResponse);
                } else {
                    String url = instance.buildPackageInfo.getAccessOpenApiUrl() + "/login/getInitConfig.hl" + "?channelId=" + instance.buildPackageInfo.getChannelInfo().getId();
                    // The Context passed in is cast to Activity here and in
                    // startLoginHeadActivity, so callers must pass an Activity.
                    HttpTask task = new HttpTask((Activity) gameActivity, new AsyncHttpResponse() {

                        @Override
                        public void getMsg(int flag, String response) {
                            LogUtil.d("InitConfig:" + response);
                            if (flag == 1) {
                                // A flag of 1 means the request succeeded; only then is the body
                                // handed to initConfig.
                                instance.initConfig(gameActivity, response);
                            } else {
                                Toast.makeText(gameActivity, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
                                // A network failure reports onLoginFailed with an empty message
                                // and clears isLogining, so login can be called again.
                                isLogining = false;
                                instance.loginCallback.onLoginFailed("");
                            }

                        }
                    });
                    // Set before the request starts, so a second login made while it is in flight
                    // hits the guard above.
                    isLogining = true; // 请求返回前不再重复请求
                    task.setUrl(url).executeOnHttpTaskExecutor();
                }
            } else {
                isLogining = true;
                // The server config is already in channelInfo, so the login page opens without a
                // new request.
                instance.startLoginHeadActivity(gameActivity);
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    public static boolean isLogined() {
        // Returns false before init instead of throwing.
        return instance == null ? false : instance.isLogined;
    }

    private void initConfig(Context gameActivity, String response) {
        try {
            // Expects an envelope whose "value" field is itself a JSON string, so it is parsed a
            // second time.
            JSONObject jsonData = JSON.parseObject(response);
            JSONObject alldata = JSON.parseObject(jsonData.getString("value"));
            LogUtil.d("fastaccess 初始化所有配置：" + alldata.toJSONString());
            String autoShowBindPhone = alldata.getString("autoShowBindPhone");
            LogUtil.d("fastaccess", "autoShowBindPhone:"+autoShowBindPhone);
            // Boolean switches are true only for the text "true" in any case; a missing key gives
            // false. getIntValue gives 0 for a missing key.
            channelInfo.setAutoShowBindPhoneFromServer("true".equalsIgnoreCase(alldata.getString("autoShowBindPhone")));
            channelInfo.setShowRealNameAuthType(alldata.getIntValue("showRealNameAuthType"));
            channelInfo.setShowRealNameAuthAfterLogin(alldata.getIntValue("showRealNameAuthAfterLogin"));// int 1=非强制实名 2=强制实名
            channelInfo.setShowOverseaRealAuth(alldata.getIntValue("showOverseaRealAuth"));
            // 是否显示升级账号,0,不显示,1显示
            channelInfo.setShowUpgradeAccountBeforePay(alldata.getIntValue("showUpgradeAccountBeforePay"));
            channelInfo.setShowRealNameAuthBeforePay(alldata.getIntValue("showRealNameAuthBeforePay"));// int 0不开启 1 非强制 2强制

            channelInfo.setForum("true".equalsIgnoreCase(alldata.getString("openForum")));

            // A missing "beat" object makes this line throw. Control then goes to the catch below,
            // with the earlier fields, including the bind-phone flag, already set. So the next
            // login call skips the config request and opens the login page directly.
            channelInfo.setBeat(alldata.getJSONObject("beat").toString());// 心跳控制器

            channelInfo.setLoginController(alldata.getString("channels"));

            channelInfo.setLandscape("true".equalsIgnoreCase(alldata.getString("landscape")));//单个游戏是否横屏配置

            channelInfo.setService("true".equalsIgnoreCase(alldata.getString("service")));

            UISwitchUtil.setUiType(alldata.getString("uitype"));
            UISwitchUtil.setGiftPng(1 == alldata.getIntValue("showGiftIcon"));// 礼包角标

            String loginInfoStr = alldata.getString("loginInfo");
            // The stored quick-login info is replaced only when the server's loginInfo text
            // contains "udid"; otherwise any earlier value is kept.
            if (!Strings.isNullOrEmpty(loginInfoStr) && loginInfoStr.contains("udid")) {
                channelInfo.setUserLoginInfo(JSON.parseObject(alldata.getJSONObject("loginInfo").toJSONString(), LoginInfo.class));// 快速登录
            }

            JSONObject loginTypeJson = alldata.getJSONObject("loginType");
            if (loginTypeJson != null) {
                String qqlogin = loginTypeJson.getString("qqlogin");
                // Each third-party button is enabled only when its value equals its own key name,
                // for example qqlogin set to "qqlogin". Any other value, or no value, turns it
                // off.
                if (!Strings.isNullOrEmpty(qqlogin) && qqlogin.equals("qqlogin")) {
                    channelInfo.setShowQQArray(true);
                } else {
                    channelInfo.setShowQQArray(false);
                }

                String wxlogin = loginTypeJson.getString("wxlogin");
                if (!Strings.isNullOrEmpty(wxlogin) && wxlogin.equals("wxlogin")) {
                    channelInfo.setShowWeChatArray(true);
                } else {
                    channelInfo.setShowWeChatArray(false);
                }

                String taplogin = loginTypeJson.getString("taplogin");
                if (!Strings.isNullOrEmpty(taplogin) && taplogin.equals("taplogin")) {
                    channelInfo.setShowTapArray(true);
                } else {
                    channelInfo.setShowTapArray(false);
                }
            } else {
                // With no loginType object only the QQ and WeChat flags are cleared here; the Tap
                // flag keeps the value it had.
                channelInfo.setShowQQArray(false);

                channelInfo.setShowWeChatArray(false);
            }

            quickRegister = true;

            //自动登录
            isLogining = true;
            // This is the point where a fresh config leads to the login page; from here the flow
            // ends in onLoginFinish.
            startLoginHeadActivity(gameActivity);
        } catch (Exception e) {
            LogUtil.e("初始化失败！", e);
            Toast.makeText(gameActivity, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
            // Resetting the gate lets the game call login again after a bad config.
            isLogining = false;
            loginCallback.onLoginFailed("");
        }
    }

    public static void accountManage() {
        LogUtil.d("HLSDK accountManage");
        if (instance == null) {
            LogUtil.e("HLAccountSDK必须先进行初始化");
            return;
        }
        // Does nothing while no user is logged in, so the account page only opens after a
        // successful login.
        if (instance.isLogined == false) {
            return;
        }
        BaseContentActivity.start(instance.activity, BaseContentActivity.Type_Logout);
    }

    /**
     * 设置游戏区服
     *
     * @param userExtData
     */
    public static void setUserExtData(Context context, Map<String, String> userExtData) {
        if (instance == null) {
            LogUtil.e("HLAccountSDK必须先进行初始化");
            return;
        }
        // Only the "ZONE_NAME" entry is read; if it is absent the stored server name becomes null.
        instance.serverName = userExtData.get("ZONE_NAME");
    }

    private void startLoginHeadActivity(Context context) {
        LogUtil.d("HLSDK startLoginHeadActivity"); // 跳转登录页面
        // Every login flow passes through this page, both the first login and a re-login requested
        // by the real-name lookup.
        BaseContentActivity.start((Activity) context, BaseContentActivity.Type_Phone_Regiest_login);
    }

    /**
     * 退出 注销
     *
     * @param gameActivity
     * @param customParam
     */
    public static void logout(Activity gameActivity, Object customParam) {
        if (instance == null) {
            LogUtil.e("HLAccountSDK必须先进行初始化");
            return;
        }
        // The float window is only told about the logout when it is enabled and has been shown;
        // realNameDialog marks it shown after a Belrevex login.
        if (instance.channelInfo.isShowFloatWindow()) {
            if (instance.channelInfo.isClientShow()) {
                MyWindowManager.onLogout();
            }
        }
        // The login type is read before clearLoginType below, which is why the QQ and Tap
        // sign-outs must come first.
        if (AccountManager.getLoginType() == LoginTypeConstants.qq) {
            QqLoginFragment qqLoginFragment = QqLoginFragment.getInstance();
            qqLoginFragment.QqlogOut(gameActivity);// QQ部分的注销操作
        }
        if (AccountManager.getLoginType() == LoginTypeConstants.tap) {
            try {
                TapLoginFragment tapFragment = TapLoginFragment.getInstance();
                tapFragment.taptapLogout(gameActivity);
            } catch (Exception e) {
                LogUtil.e("Tap logout exception:" + e.getMessage());
            }
        }
        // The callback fires after local state is cleared, so a game that calls isLogined() from
        // onLogout already sees false.
        AccountManager.clearLoginType();
        instance.isLogined = false;

        instance.loginCallback.onLogout(gameActivity.getResources().getText(R.string.hl_java_code_logout).toString());
        BeatServiceImpl.getInstance().stopBeat(); // 关闭心跳
    }

    /**
     * 注册客服绑定回调
     *
     * @param callback
     */
    public static void setBindPhoneCallback(BindPhoneCallback callback) {
        if (instance == null) {
            LogUtil.e("HLAccountSDK必须先进行初始化");
            return;
        }
        instance.bindPhoneCallback = callback;
    }

    /**
     * 客服绑定回调.
     */
    public void doBindPhoneSuccess() {
        // An instance method, but it reads the callback through the static instance.
        LogUtil.d("HLSDK doBindPhoneSuccess " + (instance.bindPhoneCallback != null));
        BindPhoneCallback bindPhoneCallback = instance.bindPhoneCallback;
        if (bindPhoneCallback != null) {
            bindPhoneCallback.onBindSuccess();
        }
    }

    /**
     * 退出sdk
     *
     * @param activity
     * @param customParam
     * @param exitCallback
     */
    public static void exit(Context activity, Object customParam, ExitCallback exitCallback) {
        LogUtil.i("退出SDK");
        if (instance == null) {
            LogUtil.e("HLAccountSDK必须先进行初始化");
            return;
        }

        // No SDK state is released here; the game only receives the localized exit text through
        // onCustomExit.
        exitCallback.onCustomExit(activity.getResources().getText(R.string.hl_java_code_exit).toString());
    }

    /**
     * 执行支付前调用改接口
     *
     * @param activity
     */
    public static void beforePay(Context activity, StartPayCallback startPayCallback) {
        LogUtil.d("HLSDK beforePay");
        // Stored first, because both page branches below finish later through onPayCheckFinish,
        // which reads this field.
        instance.startPayCallback = startPayCallback;
        // A trial account with the upgrade switch at 1 must upgrade first. The real-name branch
        // applies only to Belrevex logins that are not yet verified, with the switch at 1 or 2.
        if (instance.channelInfo.getShowUpgradeAccountBeforePay() == 1 && AccountManager.getLoginType() == LoginTypeConstants.tryLogin) {
            // 是马甲登录且开启了充值前升级账号///
            BaseContentActivity.start((Activity) activity, BaseContentActivity.Type_Bind);
        } else if (instance.channelInfo.getShowRealNameAuthBeforePay() >= 1 && !instance.response.isRealNameAuth()
                && AccountManager.getLoginType() == LoginTypeConstants.belrevex) {
            // 开启了充值前实名 且用户未实名///
            BaseContentActivity.start((Activity) activity, BaseContentActivity.Type_RealNameAuth);
        } else {
            // No check is needed, so payment goes ahead at once and no pending callback is left
            // behind.
            startPayCallback.onSuccess();
            instance.startPayCallback = null;
        }
    }

    /**
     * 升级账号和实名回调
     *
     * @param activity
     * @param type     2:升级账号，3：实名
     */
    public static void onPayCheckFinish(Context activity, int type) {
        LogUtil.d("HLSDK onPayCheckFinish");
        // Without a pending check from beforePay there is no one to tell, so the call is ignored.
        if (instance.startPayCallback == null) {
            return;
        }
        // Still a trial account after the bind page means the upgrade did not happen, so payment
        // is refused.
        if (type == BaseContentActivity.Type_Bind) {
            // 只需要判断用户是否已经升级账号
            if (AccountManager.getLoginType() == LoginTypeConstants.tryLogin) {
                // 仍是马甲登录，回调失败
                String string = activity.getResources().getText(R.string.hl_java_code_onPayCheckFinish).toString();
                instance.startPayCallback.onFail(string);
            } else {
                // Unlike beforePay, this does not check the login type, so a freshly upgraded
                // account can still be sent to verification.
                if (instance.channelInfo.getShowRealNameAuthBeforePay() >= 1
                        && !instance.response.isRealNameAuth()) {
                    BaseContentActivity.start((Activity) activity, BaseContentActivity.Type_RealNameAuth);
                    // Returns without clearing startPayCallback, so the same callback is answered
                    // when the real-name page reports back with Type_RealNameAuth.
                    return;
                } else {
                    instance.startPayCallback.onSuccess();
                }
            }
        } else if (type == BaseContentActivity.Type_RealNameAuth) {
            // Only the forced setting (2) blocks payment. With the non-forced setting (1), an
            // unverified user who closes the page still gets onSuccess.
            if (instance.channelInfo.getShowRealNameAuthBeforePay() == 2 && !instance.response.isRealNameAuth()) {
                String string = activity.getResources().getText(R.string.hl_java_code_onPayCheckFinish2).toString();
                instance.startPayCallback.onFail(string);
            } else {
                instance.startPayCallback.onSuccess();
            }
        }
        // Also reached for an unknown type, which clears the pending callback without calling it.
        instance.startPayCallback = null;
    }

    /**
     * 游戏切换到后台
     *
     * @param context
     */
    public static void onPause(Context context) {
        if (instance == null) {
            LogUtil.d("HLAccountSDK必须先进行初始化");
            return;
        }
        // The same two flags gate each float-window forward, so nothing is sent to MyWindowManager
        // before realNameDialog has shown the float.
        if (instance.channelInfo.isShowFloatWindow()) {
            // 是否显示客户端入口浮标
            if (instance.channelInfo.isClientShow()) {
                MyWindowManager.onPause();
            }
        }
    }

    /**
     * 游戏切换到前台
     *
     * @param context
     */
    public static void onResume(Context context) {
        if (instance == null) {
            // onResume can run before the game has called init, so this case is only logged at
            // debug level.
            LogUtil.d("HLAccountSDK " + "还没有初始化（游戏刚启动时打印这个日志属于正常情况）");
            return;
        }
        if (instance.channelInfo.isShowFloatWindow()) {
            if (instance.channelInfo.isClientShow()) {
                MyWindowManager.onResume();
            }
        }
    }

    /**
     * 游戏退出
     *
     * @param context
     */
    public static void onDestroy(Context context) {
        if (instance == null) {
            LogUtil.e("HLAccountSDK必须先进行初始化");
            return;
        }
        if (instance.channelInfo.isShowFloatWindow()) {
            if (instance.channelInfo.isClientShow()) {
                MyWindowManager.onDestroy();
            }
        }
    }

    /**
     * @描述 登录失败
     */
    public static void onLoginFail(String errMsg) {
        // Goes through the same isLogining gate as a full result, so a failure outside an active
        // login is ignored.
        onLoginFinish(false, null, "", 0, false, errMsg);
    }

    /**
     * @param success          登录是否成功
     * @param userLoginResponse
     * @param account          QQ或者微信登录时候的账号/昵称信息
     * @param needAlert        是否弹出恢复码框
     * @描述 登录结束回调
     */
    public static void onLoginFinish(boolean success, BelrevexUserLoginResponse userLoginResponse, String account, int loginType, boolean needAlert,
                                     String msg
    ) {
        try {
            LogUtil.d("HLSDK onLoginFinish");
            // Accepts only the first result of each login flow; later duplicates are dropped.
            // Clearing the flag first means callbacks run below can start a new login.
            if (!isLogining) {
                return;
            }
            isLogining = false;
            if (success) {
                // 发送登录结果的埋点
                RealNameUtil.sendRealNameBi(getGameActivity(), userLoginResponse.getUid(), "login_finish", "login_success", "28");
                // Quick-login info comes from the server's "logininfo" string when present.
                // Otherwise it is built from uid, channel and channel uid, with the device UDID
                // added only for trial logins.
                if (userLoginResponse.getExtendInfo() != null && userLoginResponse.getExtendInfo().get("logininfo") != null) { // 快速登录
                    instance.channelInfo.setUserLoginInfo(JSON.parseObject((String) userLoginResponse.getExtendInfo().get("logininfo"), LoginInfo.class));
                } else {
                    LoginInfo tmpInfo = new LoginInfo();
                    tmpInfo.setUid(userLoginResponse.getUid());
                    tmpInfo.setChannel(userLoginResponse.getChannel());
                    tmpInfo.setChannelUid(userLoginResponse.getChannelUid());
                    if (LoginTypeConstants.tryLogin == loginType)
                        tmpInfo.setUdid(AccessHttpService.getUDID());
                    instance.channelInfo.setUserLoginInfo(tmpInfo);
                }
                // Both copies must be set before realNameDialog and tipTitle run, because they
                // read instance.response.
                AbstractChannelInterfaceImpl.userLoginResponse = userLoginResponse;  // 静态变量，很多地方使用
                instance.response = userLoginResponse;// 实名返回信息
                if (userLoginResponse.getExtendInfo() != null && userLoginResponse.getExtendInfo().get("ruleTip") != null) {//提示用户实名后不能修改信息
                    Object ruleTip = userLoginResponse.getExtendInfo().get("ruleTip");
                    if (ruleTip instanceof String) {
                        String tip = String.valueOf(ruleTip);
                        if (!Strings.isNullOrEmpty(tip)) {
                            // A non-empty ruleTip string shows a blocking notice first;
                            // realNameDialog then runs only when that notice's button is pressed.
                            tipTitle(tip, userLoginResponse, account, loginType, needAlert, msg);
                        } else {
                            realNameDialog(userLoginResponse, account, loginType, needAlert, msg);
                        }
                    } else {
                        realNameDialog(userLoginResponse, account, loginType, needAlert, msg);
                    }
                } else {
                    realNameDialog(userLoginResponse, account, loginType, needAlert, msg);
                }

                // The action callbacks are registered again on every successful login, so
                // getRealNameInfo reads the newest response.
                initPayCallback();
                instance.isLogined = true;

                // This condition matches the one that makes realNameDialog call queryRealName. In
                // that case success is reported only after the lookup, through queryRealName's
                // onSuccess, and the heartbeat starts there too.
                if (instance.channelInfo.getShowRealNameAuthType() == 0 && loginType != LoginTypeConstants.tryLogin) {
                    LogUtil.e("用户未实名:" + userLoginResponse);
                } else {
                    BeatServiceImpl.getInstance().startBeat(instance.activity, userLoginResponse, instance.channelInfo);
                    instance.loginCallback.onLoginSuccess(userLoginResponse);
                }
            } else {
                instance.isLogined = false;
                AccountManager.clearLoginType();
                // A null message becomes an empty string so the game never receives null on this
                // path.
                instance.loginCallback.onLoginFailed(msg != null ? msg : "");
            }
        } catch (Exception e) {
            instance.loginCallback.onLoginFailed(e.getMessage());
            LogUtil.e(e.getMessage(), e);
        }
    }

    /**
     * Runs the post-login prompts: a real-name lookup for non -2 logins when type is 0; for Belrevex
     * logins, the recovery-code dialog or, on a "tryloginnofirst" message, the bind page, then the
     * float window and the real-name reminders.
     */
    private static void realNameDialog(BelrevexUserLoginResponse userLoginResponse, String account, int loginType, boolean needAlert, String msg) {
        // For example, a normal account with showRealNameAuthType 0 gets the lookup. A trial
        // account, or any account when the type is non-zero, skips it; onLoginFinish then reports
        // success itself.
        if (loginType != LoginTypeConstants.tryLogin && instance.channelInfo.getShowRealNameAuthType() == 0)// 马甲登录不再提示实名
        {
            queryRealName(userLoginResponse, account, loginType, needAlert);
        }
        if (LoginTypeConstants.isBelrevexLogin(loginType) || LoginTypeConstants.isBelrevexLoginQw(loginType)) { // 唤浪登录
            if (needAlert) {
                // 弹出恢复码框
                SaveRecoveryCodeUtil.alertRecoveryCode(instance.activity, userLoginResponse);
            } else if (!Strings.isNullOrEmpty(msg) && msg.equals(Constants.TRYLOGIN_NOFIRST_TYPE)) {
                if (instance.channelInfo.getShowRealNameAuthType() != 0) {
                    // With a non-zero real-name type, the bind page needs both the server's
                    // auto-bind switch and a trial login. With type 0 it opens unconditionally,
                    // with an empty bundle.
                    if (instance.channelInfo.getAutoShowBindPhoneFromServer() && loginType == LoginTypeConstants.tryLogin) {
                        BaseContentActivity.start(instance.activity, BaseContentActivity.Type_Bind);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    BaseContentActivity.start(getGameActivity(), BaseContentActivity.Type_Bind, bundle);
                }
            }
            if (instance.channelInfo.isShowFloatWindow()) {
                // 是否显示客户端入口浮标
                instance.channelInfo.setClientShow(true);
                Activity activity = instance.activity;
                // Uses the application context's window service, so the float is not tied to the
                // game window's own manager.
                MyWindowManager.init(activity, (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)); // showFloat
            }
            if (!instance.response.isRealNameAuth()) {
                // The non-forced setting (1) opens the real-name page in mode 2 only for login
                // types that isBelrevexRealNameAlter accepts; the forced setting (2) shows an
                // alert instead.
                if (instance.channelInfo.getShowRealNameAuthType() != 0 && instance.channelInfo.getShowRealNameAuthAfterLogin() == 1
                        && LoginTypeConstants.isBelrevexRealNameAlter(loginType)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(Constants.OPEN_REAL_NAME_TYPE, 2);
                    BaseContentActivity.start(instance.activity, BaseContentActivity.Type_RealNameAuth, bundle);
                }
                if (instance.channelInfo.getShowRealNameAuthAfterLogin() == 2) {
                    ShowLoginToastUtil.alert(getGameActivity(), loginType);
                }
            }
        }
    }

    private static void tipTitle(String tip, final BelrevexUserLoginResponse userLoginResponse, final String account, final int loginType, final boolean needAlert, final String msg) {
        // The dialog is shown before its content is set, and setContentView on its window then
        // replaces the standard layout with the notice layout.
        AlertDialog alertDialog = new AlertDialog.Builder(instance.activity, AlertDialog.THEME_HOLO_LIGHT).setTitle("").create();
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }

        Window window = alertDialog.getWindow();
        // Applied to the dialog's window so the notice matches the game's full-screen mode.
        SysUtil.setFuLLScreen(window);

        window.setContentView(R.layout.hl_sdk_server_msg);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The server notice comes first, and the post-login prompts follow only after this
                // button closes it.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    realNameDialog(userLoginResponse, account, loginType, needAlert, msg);
                }
            }
        };
        TextView serverText = (TextView) window.findViewById(R.id.hl_sdk_server_text);
        // A line break and three spaces are added in front of the server text.
        serverText.setText("\n" + "   " + tip);
        ImageView logo = (ImageView) window.findViewById(R.id.id_logo);
        UISwitchUtil.switchLogo(logo);

        Button submit = (Button) window.findViewById(R.id.hl_sdk_server_btn);
        submit.setText("确定");
        submit.setOnClickListener(listener);
        // With both cancel paths off, the button is the only way to close the notice, so
        // realNameDialog cannot be skipped.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
    }

    private static void initPayCallback() {
        // 绑定手机升级账号，回调父类activity
        AbsActionImpl.getInstance().setActionCallback(new AbsActionInterface() {
            // 绑定手机升级账号
            @Override
            public void BindPhoneAction() {
                BaseContentActivity.start(instance.activity, BaseContentActivity.Type_Bind);
            }

            // 实名认证
            @Override
            public void RealNameAction() {
                Bundle bundle = new Bundle();
                // Mode 2 here matches the non-forced prompt in realNameDialog; RealNameCloseAction
                // below opens the same page in mode 1.
                bundle.putInt(Constants.OPEN_REAL_NAME_TYPE, 2);
                BaseContentActivity.start(instance.activity, BaseContentActivity.Type_RealNameAuth, bundle);
            }

            // 关闭实名认证
            @Override
            public void RealNameCloseAction() {
                Bundle bundle = new Bundle();
                bundle.putInt(Constants.OPEN_REAL_NAME_TYPE, 1);
                BaseContentActivity.start(instance.activity, BaseContentActivity.Type_RealNameAuth, bundle);
            }

            // 获得实名认证信息
            @Override
            public String getRealNameInfo() {
                // Needs a finished login, because instance.response is read directly.
                return instance.response.getIdentityCard();
            }
        });
    }


    /**
     * 分享回调
     *
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(final Context activity, int requestCode, int resultCode, Intent data) {
        LogUtil.d("requestCode=" + requestCode);
        // Every result is forwarded to the sharing helper, whatever the request code.
        ShareUtils.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 特殊控件是否显示
     */
    public static void showOrHideRedDot(boolean show, RedDotType redDotType) {
        LogUtil.d("HLSDK showOrHideRedDot");
        // Has no init check; it goes straight to the float window manager.
        MyWindowManager.showOrHideRedDot(show, redDotType);
    }

    /**
     * 查询实名状态
     *
     * @param context
     * @param commonCallback
     */
    public static void queryRealNameStatusAndAge(Context context, final CommonCallback commonCallback) {
        // Needs both init and a finished login, because the token, uid, channel uid and channel
        // all come from the current response.
        String url = instance.buildPackageInfo.getAccessOpenApiUrl() + "/login/realNameAndAge.hl";
        Map<String, String> param = new HashMap<String, String>();
        param.put("productId", instance.buildPackageInfo.getProductId() + "");
        param.put("accessToken", instance.response.getAccessToken());
        param.put("uid", instance.response.getUid() + "");
        param.put("channelUid", instance.response.getChannelUid());
        param.put("channel", instance.response.getChannel());
        HttpTask task = new HttpTask((Activity) context, new AsyncHttpResponse() {

            @Override
            public void getMsg(int flag, String response) {
                LogUtil.d("response=" + response);
                // Both a transport flag of 1 and a successful body are required. On success the
                // raw "value" string is passed on; otherwise only false is reported, with no
                // message.
                if (flag == 1 && Util.isSuccess(response)) {
                    JSONObject json = JSON.parseObject(response);
                    String valueStr = json.getString("value");
                    commonCallback.process(0, true, valueStr);
                } else {
                    commonCallback.process(0, false);
                }

            }
        });
        task.setUrl(url).setParams(param).executeOnHttpTaskExecutor();
    }

    /**
     * 登录后查询实名信息
     *
     * @param userLoginResponse
     * @param account
     * @param loginType
     * @param needAlert
     */
    private static void queryRealName(final BelrevexUserLoginResponse userLoginResponse, final String account, final int loginType, final boolean needAlert) {
        RealNameUtil.getRealNameInfo(getGameActivity(), userLoginResponse, new RealNameCallBack() {
            @Override
            public void onFail(String msg) {
                RealNameUtil.sendRealNameBi(getGameActivity(), userLoginResponse.getUid(), "get_realName_info_result", msg, "91");
                // "return_login" restarts login. The gate is set again so the result of the new
                // login is accepted by onLoginFinish.
                if ("return_login".equals(msg)) {
                    isLogining = true; // 重新登录的结果仍需回调给游戏
                    instance.startLoginHeadActivity(instance.activity);
                } else {
                    // The callback is handed to SdkRealNameAuthFragment, and the real-name page
                    // opens in mode 1 with the serialized login response.
                    SdkRealNameAuthFragment.setCallBack(this);
                    Toast.makeText(getGameActivity(), msg, Toast.LENGTH_SHORT).show();
                    Bundle bundle = new Bundle();
                    bundle.putInt(Constants.OPEN_REAL_NAME_TYPE, 1);
                    bundle.putString(Constants.OPEN_REAL_NAME_DATA, JSON.toJSONString(userLoginResponse));
                    BaseContentActivity.start(getGameActivity(), BaseContentActivity.Type_RealNameAuth, bundle);
                }
            }

            @Override
            public void onSuccess(boolean isAuthentication, boolean adult, int identityCardType, Integer age, String identityCard, String name) {

                // An account without verification is sent down the onFail path with a localized
                // message, which opens the real-name page.
                if (!isAuthentication) {
                    onFail(getGameActivity().getString(R.string.hl_real_name_authentication_old));
                } else {
                    // Adult info is recorded only when an age is returned; name and ID card are
                    // stored only when both are non-empty.
                    if (age != null) {
                        userLoginResponse.setAdultInfo((adult ? Constants.ADULT_ALREADY : Constants.ADULT_ADOLESCENT), age, identityCardType);
                    }
                    if (!TextUtils.isEmpty(identityCard) && !TextUtils.isEmpty(name)) {
                        userLoginResponse.onRealNameAuthSuccess(name, identityCard);
                    }
                    RealNameUtil.sendRealNameBi(getGameActivity(), userLoginResponse.getUid(), "get_realName_info_result", "success,adult:" + adult, "91");
                    // The heartbeat start and success report that onLoginFinish skipped for this
                    // login type happen here.
                    BeatServiceImpl.getInstance().startBeat(instance.activity, userLoginResponse, instance.channelInfo);
                    instance.loginCallback.onLoginSuccess(userLoginResponse);

                }

            }
        });
    }


    /**
     * 是否为海外版
     *
     * @return
     */
    public static boolean isOversea() {
        // Unlike isQuickRegister, this has no null check and throws before init.
        return instance.isOversea;
    }

    /**
     * 是否开启快速注册
     *
     * @return
     */
    public static boolean isQuickRegister() {
        return instance == null ? false : instance.quickRegister;
    }

    /**
     * beforePay and onPayCheckFinish call exactly one of these methods for each payment check and
     * then drop the stored reference.
     */
    public interface StartPayCallback {
        /**
         * 判断通过 进入支付界面
         */
        void onSuccess();

        /**
         * 判断不通过 不进入支付界面
         *
         * @param string
         */
        void onFail(String string);
    }


}
