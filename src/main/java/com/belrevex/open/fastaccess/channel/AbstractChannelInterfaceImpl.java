/*
 * Holds the session state that the proxy, the account SDK and the pay SDK share, and gives every
 * ChannelInterface method a do-nothing or neutral answer that a concrete channel overrides as
 * needed. The constructor fills the static configuration from the package info, so every instance
 * and every static reader sees the last channel built. Only a few defaults do real work.
 * getCallBackInfo packs the SDK's ids in front of the game's callback text. exit hands the
 * decision to the game, getRealNameAuth answers notSupport, and several overloads forward to a
 * single hook so that a subclass only needs to override one method.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.belrevex.open.fastaccess.channel.bi.BiInterface;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareCallback;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareType;
import com.belrevex.open.fastaccess.channel.callback.ProductCallback;
import com.belrevex.open.fastaccess.channel.callback.RealNameAuthCallBack;
import com.belrevex.open.fastaccess.channel.callback.ThirdPayCallback;
import com.belrevex.open.fastaccess.channel.pojo.FaceBookShareData;
import com.belrevex.open.fastaccess.channel.push.PushInterface;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.open.fastaccess.proxy.HandlerThreadRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base of a channel implementation: the session state shared by the proxy, the account and pay
 * SDKs, and plain defaults for everything a channel does not offer.
 */
public abstract class AbstractChannelInterfaceImpl implements ChannelInterface {

    /** Version code of this SDK layer, sent with the init config request. */
    public static final String SDK_VERSION = "1";

    /**
     * Static and overwritten by every constructor, so the last channel built wins. getChannelInfo
     * and getCallBackInfo dereference it, so a channel must be constructed before either is
     * called.
     */
    public static BuildPackageInfo buildPackageInfo;
    /** The whole reply text of /login/getInitConfig.hl, once it has arrived. */
    public static String initConfigResponse;
    /** The channel's initParams of channel_config.json (a JSON object), or null. */
    public static Map<String, String> channelParams;
    /** The logged-in user, null while logged out. */
    public static UserLoginResponse userLoginResponse;

    public InitCallback initCallback;
    public PayCallback payCallback;
    public LoginCallback loginCallback;
    /**
     * This is a different type from loginCallback, from the callback package, and setLoginCallback
     * stores only into this field.
     */
    public com.belrevex.open.fastaccess.channel.callback.LoginCallback loginCallback2;
    /** Steps a login attempt went through (reported with the login_page event) and the last one. */
    public int loginPhase;
    public String loginPhaseName;
    public long lastLoginTime;
    public Handler commonHandler;
    public Context currentContext;
    public ActivityManager manager;
    public boolean serverPayCallbackFlag;

    /**
     * Volatile because init status is read from threads other than the one that sets it. The
     * setter is package-private, so only code in this package can mark init done.
     */
    private volatile boolean init;
    private ServerPayCallback serverPayCallback;

    /**
     * packageInfo and its channel info must be non-null, since both are dereferenced here. When
     * initParams is null or empty, channelParams is left as it was: null on first use, or the
     * previous channel's map.
     */
    public AbstractChannelInterfaceImpl(BuildPackageInfo packageInfo) {
        buildPackageInfo = packageInfo;
        String initParams = packageInfo.getChannelInfo().getInitParams();
        if (!Strings.isNullOrEmpty(initParams)) {
            // The anonymous TypeReference keeps the Map<String, String> type argument at runtime,
            // so fastjson builds a string-to-string map rather than a plain JSONObject.
            channelParams = JSON.parseObject(initParams, new TypeReference<Map<String, String>>() {
            });
        }
    }

    /** True once init has reported success (see InitCallbackProxy). */
    public boolean isInit() {
        return init;
    }

    void setInit(boolean init) {
        this.init = init;
    }

    public void increaseLoginPhase(String phase) {
        // The counter only grows here and nothing in this class resets it. For example,
        // sendInvokeChannelLogin followed by sendLoginCallback("success") leaves loginPhase at 2
        // and loginPhaseName at "loginCallback:success".
        loginPhase++;
        loginPhaseName = phase;
        LogUtil.d("loginPhase " + loginPhase + " " + phase);
    }

    /** The channel's login screen has been asked for. */
    protected void sendInvokeChannelLogin() {
        increaseLoginPhase("invokeChannelLogin");
    }

    /** The channel has answered a login ("success" or "fail:reason"). */
    protected void sendLoginCallback(String result) {
        increaseLoginPhase("loginCallback:" + result);
    }

    /**
     * The game's callback info for an order; with a channel user id it becomes
     * "channelUserId|callbackInfo" (URL-encoded when encode is true).
     */
    protected String getCallBackInfo(String channelUserId, boolean encode, String callbackInfo) {
        // For example, channelUserId "c9" and callbackInfo "cb" give "c9|cb", while a null or
        // empty id keeps "cb". If callbackInfo is null and there is no id, the concatenation below
        // writes it as the text "null".
        String info = Strings.isNullOrEmpty(channelUserId) ? callbackInfo : channelUserId + "|" + callbackInfo;
        // The SDK's part goes before "|||": uid|productId|notLoginUid|channelId (HLPaySDK.getUId and
        // getNotLoginUid read fields 0 and 2; notLoginUid stays empty, as pay needs a login).
        ChannelInfo channel = buildPackageInfo.getChannelInfo();
        // Worked example: uid 42, product id 7, channel id 3 and info "c9|cb" give
        // "42|7||3|||c9|cb". While logged out, the first field is empty, giving "|7||3|||c9|cb".
        info = (userLoginResponse != null ? userLoginResponse.getUid() : "") + "|" + channel.getProductId()
                + "||" + channel.getId() + "|||" + info;
        if (encode && info != null) {
            try {
                // URLEncoder turns each '|' into %7C and spaces into '+', so "42|7||3|||cb"
                // becomes "42%7C7%7C%7C3%7C%7C%7Ccb".
                info = java.net.URLEncoder.encode(info, "UTF-8");
            } catch (Exception e) {
                // If encoding fails, the unencoded text is returned.
                LogUtil.e("getCallBackInfo", e);
            }
        }
        return info;
    }

    /** Customer service is on only for a channel that has one. */
    protected boolean openCustomerService() {
        return hasCustomerService();
    }

    /**
     * The server is under maintenance: shows its message; init does not go on.
     */
    public void defaultMaintenance(Context context, String message) {
        LogUtil.i("maintenance: " + message);
        // The dialog has no cancel path, and its button has a null listener, so pressing it only
        // dismisses the dialog and nothing here resumes init. The context must be one that can
        // show a window, such as an Activity, and the call must run on the main thread.
        new AlertDialog.Builder(context)
                .setTitle("系统维护")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", null)
                .show();
    }

    public void setCurrentContext(Context context) {
        this.currentContext = context;
    }

    @Override
    public Context getCurrentContext() {
        return currentContext;
    }

    @Override
    public void onCreate(Context context) {
        LogUtil.d("channel onCreate");
    }

    @Override
    public void onCreate(Context context, InitCallback callback) {
    }

    @Override
    public void applicationInit(Context context) {
    }

    @Override
    public void applicationInit(Context context, InitCallback initCallback, PayCallback payCallback) {
    }

    @Override
    public void applicationInit(Context context, InitCallback initCallback, LoginCallback loginCallback, PayCallback payCallback) {
    }

    @Override
    public void applicationDestroy(Context context) {
    }

    @Override
    public void setGLRunner(HandlerThreadRunner glRunner) {
    }

    @Override
    public Object executeMethod(String method, Object param0, Object param1, Object param2, Object param3) {
        // Callers get null for every method name unless a channel overrides this.
        return null;
    }

    @Override
    public void login(Context context, Object param) {
    }

    @Override
    public void login(Context context, Object param, OnMaintenanceCallback callback) {
        // The maintenance callback is dropped, so a channel that overrides only login(context,
        // param) serves both overloads.
        login(context, param);
    }

    @Override
    public void setLoginCallback(com.belrevex.open.fastaccess.channel.callback.LoginCallback loginCallback) {
        this.loginCallback2 = loginCallback;
    }

    @Override
    public void logout(Context context, Object param) {
    }

    /** A channel without its own exit dialog lets the game ask. */
    @Override
    public void exit(Context context, Object param, ExitCallback exitCallback) {
        // A null exitCallback means nothing happens. Otherwise the game is told to run its own
        // exit flow, with an empty argument.
        if (exitCallback != null) {
            exitCallback.onCustomExit("");
        }
    }

    @Override
    public void exit() {
    }

    @Override
    public void accountManage(Context context, Object param) {
    }

    @Override
    public boolean hasAccountManage() {
        return false;
    }

    @Override
    public void community(Context context, Object param) {
    }

    @Override
    public boolean hasCommunity() {
        return false;
    }

    @Override
    public void customerService(Context context) {
    }

    @Override
    public boolean hasCustomerService() {
        return false;
    }

    @Override
    public void switchAccount(Context context) {
    }

    @Override
    public void pay(Context context, String itemName, Integer amount, String callbackInfo) {
    }

    @Override
    public void pay(Context context, String userId, String itemName, Integer amount, String callbackInfo) {
    }

    @Override
    public void pay(Context context, PayParams payParams, PayCallback callback) {
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy(Context context) {
    }

    @Override
    public void onPause(Context context) {
    }

    @Override
    public void onRestart(Context context) {
    }

    @Override
    public void onResume(Context context) {
    }

    @Override
    public void onStop(Context context) {
    }

    @Override
    public void onStart(Context context) {
    }

    @Override
    public void onConfigurationChanged(Context context, Configuration newConfig) {
    }

    @Override
    public void setUserExtData(Context context, Map<String, String> userExtData) {
        // Public entry point that forwards to the protected hook below, so a subclass overrides
        // setUserExtData0 and leaves this method as it is.
        setUserExtData0(context, userExtData);
    }

    /** The channel's handling of role data (zone, role, level, action). */
    protected void setUserExtData0(Context context, Map<String, String> userExtData) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning false tells the caller the event was not consumed, so normal dispatch
        // continues.
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public ChannelInfo getChannelInfo() {
        // Reads the static package info, so every instance returns the last channel's info.
        return buildPackageInfo.getChannelInfo();
    }

    @Override
    public ServerInfos getServerList(Context context, String userData) {
        return null;
    }

    @Override
    public void getServerList(Context context, String userData, GetServerListCallback callback) {
    }

    @Override
    public boolean selectServer(Context context, String serverId) {
        return false;
    }

    @Override
    public void selectServer(Context context, String serverId, SelectServerCallback callback) {
    }

    @Override
    public int getBalance() {
        return 0;
    }

    @Override
    public String getSdkVersion(Context context) {
        // Both overloads end in getSdkVersion(), so a subclass that overrides the no-arg version
        // changes both answers.
        return getSdkVersion();
    }

    @Override
    public String getSdkVersion() {
        return SDK_VERSION;
    }

    @Override
    public PushInterface getPushInterface(Context context) {
        return null;
    }

    @Override
    public BiInterface getBiInterface(Context context) {
        return null;
    }

    /** A string meta-data value of the application in the manifest, or null. */
    @Override
    public String getMetaDataConfig(Context context, String key) {
        try {
            // Bundle.getString gives null for meta-data that is not a string. For example,
            // android:value="123" is stored as an Integer and comes back null.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (Exception e) {
            // A missing package or any other failure is logged and returned as null.
            LogUtil.e("getMetaDataConfig " + key, e);
            return null;
        }
    }

    @Override
    public void setBindPhoneCallback(BindPhoneCallback bindPhoneCallback) {
    }

    @Override
    public void setServerPayCallback(ServerPayCallback serverPayCallback) {
        // Only stores the callback; serverPayCallbackFlag is a separate field that nothing here
        // sets.
        this.serverPayCallback = serverPayCallback;
    }

    @Override
    public ServerPayCallback getServerPayCallback() {
        return serverPayCallback;
    }

    @Override
    public Map<Integer, String> getSpecialFunctionCodes() {
        // A new empty map is returned on each call, so changes a caller makes to it are not kept.
        return new HashMap<Integer, String>();
    }

    @Override
    public boolean hasFunctionCode(int functionCode) {
        // With the default empty map this is false for every code. The int is autoboxed to match
        // the Integer keys.
        return getSpecialFunctionCodes().containsKey(functionCode);
    }

    @Override
    public void invokeSpecialFunction(int functionCode, Object... params) {
    }

    @Override
    public void getProductInfo(List<String> productIds, ProductCallback callback) {
    }

    @Override
    public void reportData(String type, TreeMap<String, String> infoMap) {
    }

    @Override
    public void facebookShare(FacebookShareType type, String params, FacebookShareCallback callback) {
    }

    @Override
    public void facebookShare(FacebookShareType type, FaceBookShareData params, FacebookShareCallback callback) {
    }

    @Override
    public void supportShortterm(ThirdPayCallback callback) {
    }

    @Override
    public Map<String, String> getSupportLanguages(Activity activity) {
        return new HashMap<String, String>();
    }

    @Override
    public boolean switchLanguage(Activity context, String languageKey) {
        return false;
    }

    @Override
    public void getRealNameAuth(Activity activity, RealNameAuthCallBack callBack, boolean isOldType) {
        // callBack must be non-null, because it is called at once and on the calling thread.
        callBack.notSupport();
    }
}
