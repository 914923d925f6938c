/*
 * Contract that a channel implementation fulfils and that the game calls through a proxy. It
 * covers Android activity lifecycle hooks and input events, SDK and application init, login,
 * logout and account switching, several pay forms, exit, server list and selection, push and BI
 * services, sharing, language and real-name checks. Results come back through callback interfaces,
 * either passed with a call or registered by setters for login, phone binding and server pay.
 * Several features come as a has... check next to the action, or as a code map with
 * hasFunctionCode and invokeSpecialFunction, so a caller can test support before it invokes.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.belrevex.open.fastaccess.channel.bi.BiInterface;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareCallback;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareType;
import com.belrevex.open.fastaccess.channel.callback.ProductCallback;
import com.belrevex.open.fastaccess.channel.callback.RealNameAuthCallBack;
import com.belrevex.open.fastaccess.channel.callback.ThirdPayCallback;
import com.belrevex.open.fastaccess.channel.pojo.FaceBookShareData;
import com.belrevex.open.fastaccess.channel.push.PushInterface;
import com.belrevex.open.fastaccess.proxy.HandlerThreadRunner;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * What a channel offers the game: lifecycle, init, login, pay, role data, exit and services.
 */
public interface ChannelInterface {

    void onCreate(Context context);

    /**
     * This form also takes the listener that hears whether init succeeded or failed.
     */
    void onCreate(Context context, InitCallback callback);

    void applicationInit(Context context);

    /**
     * Deprecated init forms that also register a pay listener and, in the four-argument form, the
     * old-style login listener of this package.
     */
    @Deprecated
    void applicationInit(Context context, InitCallback initCallback, PayCallback payCallback);

    @Deprecated
    void applicationInit(Context context, InitCallback initCallback, LoginCallback loginCallback, PayCallback payCallback);

    void applicationDestroy(Context context);

    void setGLRunner(HandlerThreadRunner glRunner);

    /**
     * Untyped call by method name with up to four arguments; what the params mean and what comes
     * back depends on the implementation.
     */
    Object executeMethod(String method, Object param0, Object param1, Object param2, Object param3);

    void login(Context context, Object param);

    void login(Context context, Object param, OnMaintenanceCallback callback);

    /**
     * Takes the LoginCallback of the callback package, not the same-named old-style interface in
     * this package that applicationInit uses.
     */
    void setLoginCallback(com.belrevex.open.fastaccess.channel.callback.LoginCallback loginCallback);

    void logout(Context context, Object param);

    void exit(Context context, Object param, ExitCallback exitCallback);

    void exit();

    void accountManage(Context context, Object param);

    boolean hasAccountManage();

    void community(Context context, Object param);

    boolean hasCommunity();

    void customerService(Context context);

    boolean hasCustomerService();

    void switchAccount(Context context);

    /**
     * Loose-argument pay forms; only the PayParams form also takes a PayCallback for the result.
     */
    void pay(Context context, String itemName, Integer amount, String callbackInfo);

    void pay(Context context, String userId, String itemName, Integer amount, String callbackInfo);

    void pay(Context context, PayParams payParams, PayCallback callback);

    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

    void onDestroy(Context context);

    void onPause(Context context);

    void onRestart(Context context);

    void onResume(Context context);

    void onStop(Context context);

    void onStart(Context context);

    void onConfigurationChanged(Context context, Configuration newConfig);

    void setUserExtData(Context context, Map<String, String> userExtData);

    void onNewIntent(Intent intent);

    void onSaveInstanceState(Bundle outState);

    void onBackPressed();

    boolean dispatchKeyEvent(KeyEvent event);

    boolean dispatchTouchEvent(MotionEvent event);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    ChannelInfo getChannelInfo();

    Context getCurrentContext();

    /**
     * Each of server list and server selection has a form that returns at once and a form that
     * answers through a callback.
     */
    ServerInfos getServerList(Context context, String userData);

    void getServerList(Context context, String userData, GetServerListCallback callback);

    boolean selectServer(Context context, String serverId);

    void selectServer(Context context, String serverId, SelectServerCallback callback);

    int getBalance();

    String getSdkVersion(Context context);

    String getSdkVersion();

    PushInterface getPushInterface(Context context);

    BiInterface getBiInterface(Context context);

    String getMetaDataConfig(Context context, String key);

    void setBindPhoneCallback(BindPhoneCallback bindPhoneCallback);

    void setServerPayCallback(ServerPayCallback serverPayCallback);

    ServerPayCallback getServerPayCallback();

    /**
     * Map keyed by function code; hasFunctionCode checks one code, and invokeSpecialFunction
     * passes it any number of arguments.
     */
    Map<Integer, String> getSpecialFunctionCodes();

    boolean hasFunctionCode(int functionCode);

    void invokeSpecialFunction(int functionCode, Object... params);

    void getProductInfo(List<String> productIds, ProductCallback callback);

    /**
     * The TreeMap keeps the info keys in sorted order.
     */
    void reportData(String type, TreeMap<String, String> infoMap);

    void facebookShare(FacebookShareType type, String params, FacebookShareCallback callback);

    /**
     * Two share forms: the params as raw text or as a FaceBookShareData object; the result comes
     * on the callback.
     */
    void facebookShare(FacebookShareType type, FaceBookShareData params, FacebookShareCallback callback);

    void supportShortterm(ThirdPayCallback callback);

    Map<String, String> getSupportLanguages(Activity activity);

    boolean switchLanguage(Activity context, String languageKey);

    /**
     * The result of the check arrives on the given callBack.
     */
    void getRealNameAuth(Activity activity, RealNameAuthCallBack callBack, boolean isOldType);
}
