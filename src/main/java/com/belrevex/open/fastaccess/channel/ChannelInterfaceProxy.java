/*
 * Wraps an AbstractChannelInterfaceImpl and forwards the SDK's lifecycle, account, pay, server,
 * push and BI calls to it. Along the way it adds guards (init checks, cooldowns, a
 * background-state check), wraps game callbacks in proxy types and sends EquipmentDataSender
 * events. A home-key receiver and onStop raise the static pressHomekey and stop flags, and
 * onResume clears them. A login attempted while both flags are set is saved in a BackgroundLogin
 * and replayed on the next resume. Pay requests go through proxyPay, which validates and escapes
 * the parameters, reports them, calls the implementation and then may start the HClient socket
 * that delivers server pay notifications. Subclasses supply network-checked initialisation and BI
 * sending.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.fastaccess.socketclient.HClient;
import com.belrevex.fastaccess.socketclient.common.NofityCallback;
import com.belrevex.fataccess.socketcommon.vo.ChargeOrder;
import com.belrevex.fataccess.socketcommon.vo.LoginData;
import com.belrevex.open.fastaccess.channel.UserExtDataKeys.Action;
import com.belrevex.open.fastaccess.channel.bi.BiInterface;
import com.belrevex.open.fastaccess.channel.bi.SendBICallback;
import com.belrevex.open.fastaccess.channel.bugly.BuglyDefaultImpl;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareCallback;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareType;
import com.belrevex.open.fastaccess.channel.callback.ProductCallback;
import com.belrevex.open.fastaccess.channel.callback.RealNameAuthCallBack;
import com.belrevex.open.fastaccess.channel.callback.ThirdPayCallback;
import com.belrevex.open.fastaccess.channel.permission.PermissionUtil;
import com.belrevex.open.fastaccess.channel.pojo.FaceBookShareData;
import com.belrevex.open.fastaccess.channel.push.PushCallbackInterface;
import com.belrevex.open.fastaccess.channel.push.PushInterface;
import com.belrevex.open.fastaccess.channel.push.XGPushVoidImpl;
import com.belrevex.open.fastaccess.channel.push.model.LocalMessage;
import com.belrevex.open.fastaccess.channel.statistics.StatisticsUtil;
import com.belrevex.open.fastaccess.channel.temp.BackgroundLogin;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.LoginControlUtil;
import com.belrevex.open.fastaccess.channel.util.RsaUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.open.fastaccess.channel.util.SysUtil;
import com.belrevex.open.fastaccess.channel.util.ThrowableUtil;
import com.belrevex.open.fastaccess.proxy.HandlerThreadRunner;
import com.belrevex.sdk.common.RStrings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

/**
 * Holds one delegate, actualImpl; most methods log and pass straight through, while login, pay,
 * exit and the lifecycle methods add their own checks and state changes.
 */
public abstract class ChannelInterfaceProxy implements ChannelInterface {

    /**
     * Zone and role ids are written by setUserExtData on the UI thread and read by proxyPay, which
     * adds them to the sdk_pay event.
     */
    String ZONE_ID = "";
    String ROLE_ID = "";

    /**
     * Holds the context, param and maintenance callback of a login refused in the background, so
     * onResume can replay it once.
     */
    private BackgroundLogin backgroundLogin = new BackgroundLogin();
    /**
     * Static, so one runner is shared by every instance and by the static runGlThread, although it
     * is set through an instance method.
     */
    private static HandlerThreadRunner glRunner;
    AbstractChannelInterfaceImpl actualImpl;
    /**
     * Guarded by synchronized(this) in doPreOnCreate, so the home-key receiver is registered at
     * most once per proxy.
     */
    private boolean registerApplication = false;
     /**
      * Set true in onPause and false in onResume; no other code in this class reads it.
      */
     volatile boolean pause;
    /**
     * Minimum gap between accepted pay calls in milliseconds: with lastPayTime 10000, a call at
     * 14000 is refused (14000 < 15000) and one at 15000 goes through.
     */
    private static final long payCd = 5000;
    /**
     * With a zero cooldown, the check in login only fails if the clock reads earlier than the last
     * login, so LoginControlUtil.check is the throttle that matters.
     */
    private static final long loginCd = 0;
    private long lastPayTime;
    private long lastLoginTime;
    private PushInterface pushInterface;
    private BiInterface biInterface;
    /**
     * Budget of stop reports per stay in the background; the scheduled task decrements it and
     * onResume resets it to 1, so at most one report is sent before the app is resumed.
     */
    private volatile int sendStopMaxNum = 1;
    /**
     * Volatile because a worker thread in initServerPayCallback replaces it while the pay path
     * reads it.
     */
    private volatile HClient hClient;
    /**
     * Only read here: onResume retries checkNetworkAndInit when this is false and the
     * implementation is not yet initialised.
     */
    boolean isNetworkOk = true;
    /**
     * Upper limit on the length of callbackInfo; a string of exactly 200 characters still passes.
     */
    private final int MAX_CALLBACKINFO_LENGTH = 200;
    /**
     * Raised by the receiver when system dialogs close, and cleared by onResume; public static, so
     * it is shared process-wide.
     */
    public static volatile boolean pressHomekey;
    /**
     * Set in onStop and cleared in onResume; together with pressHomekey it marks the app as being
     * in the background.
     */
    static volatile boolean stop;
    /**
     * When true, proxyPay refuses every payment with the Key_Pay_Close message.
     */
    boolean payClose;

    /**
     * Registered only for ACTION_CLOSE_SYSTEM_DIALOGS, which the system broadcasts for the home
     * key, the recent-apps key, locking and similar events, with the cause in the "reason" extra.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {

        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey"; // home key
        String SYSTEM_HOME_KEY_LONG = "recentapps"; // long home key
        String SYSTEM_LOCK = "lock";

        private List<String> keylist = new ArrayList<String>() {
            {
                add(SYSTEM_HOME_KEY);
                add(SYSTEM_LOCK);
            }
        };

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The reason may be null for broadcasts that carry no extra; the equals calls below
            // are written so that a null reason takes the non-home branch.
            String reason = intent.getStringExtra(SYSTEM_REASON);

            LogUtil
                    .i("onReceive action:" + action + ",reason:" + reason + "," + context + ","
                            + intent.toString());

            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

                pressHomekey = true;
                LogUtil.i("pressHomekey backgroup");

                // A short home press is checked after 2000 ms and any other reason after 20000 ms,
                // giving the user that long to come back before a stop is reported.
                Long delay;
                if (SYSTEM_HOME_KEY.equals(reason)) { // 短按home键
                    delay = 2000L;
                } else { // 其他原因
                    delay = 20000L;
                }
                // The task runs on the single scheduler thread and reads the volatile flags at run
                // time, not at broadcast time.
                scheduledExecutorService.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // Reports only if the app is still in the background after the delay and
                        // the budget remains. If onResume ran in between, it cleared pressHomekey
                        // and stop, so nothing is sent. Example: home at t=0, resume at t=1500,
                        // check at t=2000 finds pressHomekey false and skips.
                        if (pressHomekey && stop && sendStopMaxNum > 0) {
                            sendStopMaxNum--;
                            // The not-logged-in variant is chosen when no login response has been
                            // stored yet.
                            if (AbstractChannelInterfaceImpl.userLoginResponse == null) {
                                EquipmentDataSender.send(Action.exit_stop_notLogin);
                            } else {
                                EquipmentDataSender.send(Action.exit_stop);
                            }
                        } else if (pressHomekey && stop && sendStopMaxNum == 0) {
                            LogUtil.i("(pressHomekey&&stop&&sendStopNum==0)=true,每次进入后台只报送一次主动关闭");
                        }
                    }
                }, delay, TimeUnit.MILLISECONDS);
            }
        }
    };
    AtomicBoolean isInitedHeartbeatThread = new AtomicBoolean(false);
    /**
     * Single-threaded, so the delayed stop checks run one after another in schedule order.
     */
    private ScheduledExecutorService scheduledExecutorService;

    public ChannelInterfaceProxy(
            AbstractChannelInterfaceImpl actualImpl) {
        this.actualImpl = actualImpl;
        // The named thread makes these delayed checks easy to find in thread dumps.
        scheduledExecutorService = Executors
                .newSingleThreadScheduledExecutor(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r);
                        thread.setName("channelInterfaceProxy_scheduled");
                        return thread;
                    }
                });
    }

    @Override
    public void onCreate(Context context) {
        LogUtil.d("ChannelInterfaceProxy onCreate");
    }

    @Override
    public void applicationInit(Context context) {
    }

    @Override
    @Deprecated
    public void applicationInit(final Context context, final InitCallback initCallback,
                                final PayCallback payCallback) {
        LogUtil.d("applicationInit");
        // Deprecated init path: wraps both callbacks in proxy types before handing over to
        // checkNetworkAndInit, so results reach the game through the proxies.
        actualImpl.initCallback = new InitCallbackProxy(context, initCallback, actualImpl);
        actualImpl.payCallback = new PayCallbackProxy(payCallback);
        checkNetworkAndInit(context);
    }

    @Override
    public void onCreate(Context context, InitCallback callback) {
        LogUtil.d("onCreate + InitCallback");
        // Same as the deprecated init but sets only the init callback; pay and login callbacks
        // must be set through other methods.
        actualImpl.initCallback = new InitCallbackProxy(context, callback, actualImpl);
        checkNetworkAndInit(context);
    }

    @Override
    public void setGLRunner(HandlerThreadRunner glRunner) {
        // Writes the static field, so the last runner set by any instance is the one used.
        this.glRunner = glRunner;
    }

    /**
     * Runs r on the GL runner's thread when one is set, otherwise synchronously on the calling
     * thread.
     */
    public static void runGlThread(Runnable r) {
        if (glRunner != null) {
            glRunner.runOnThread(r);
        } else {
            r.run();
        }
    }

    /**
     * Dispatches by method name for callers that pass untyped arguments. The first four names
     * return a value at once on the caller's thread. All other names run on the UI thread of
     * param0 and the call returns null before they finish. A wrong argument type throws
     * ClassCastException.
     */
    @Override
    public Object executeMethod(final String method, final Object param0, final Object param1, final Object param2, final Object param3) {
        if (method.equals("getBalance")) {
            return getBalance();
        }
        if (method.equals("getSpecialFunctionCodes")){
            Map<Integer, String> specialFunctionCodes = getSpecialFunctionCodes();
            // The map is returned as a JSON string, for callers that can only take strings.
            String jsonString = JSON.toJSONString(specialFunctionCodes);
            LogUtil.d("jsonString=" + jsonString);
            return jsonString;
        }
        if (method.equals("getSupportLanguages")) {
            return getSupportLanguages((Activity) param0);
        }

        if (method.equals("switchLanguage")) {
            return switchLanguage((Activity) param0, (String)param1);
        }

        // When param0 is not an Activity, the remaining names are dropped silently and null is
        // returned.
        if (param0 instanceof Activity) {
            Activity activity = (Activity) param0;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The checks are separate ifs, not else-ifs, but each name matches at most one
                    // branch.
                    if (method.equals("applicationInit")) {
                        applicationInit((Context) param0, (InitCallback) param1, (LoginCallback) param2, (PayCallback) param3);
                    }
                    if (method.equals("login")) {
                        login((Context) param0, param1);
                    }
                    if (method.equals("pay")) {
                        pay((Context) param0, (String) param1, (Integer) param2, (String) param3);
                    }
                    if (method.equals("logout")) {
                        logout((Context) param0, param1);
                    }
                    if (method.equals("exit")) {
                        exit((Context) param0, param1, (ExitCallback) param2);
                    }
                    if (method.equals("switch")) {
                        switchAccount((Context) param0);
                    }
                    if (method.equals("accountManage")) {
                        accountManage((Context) param0, param1);
                    }
                    if (method.equals("setUserExtData")) {
                        setUserExtData((Context) param0, (String) param1);
                    }
                    if (method.equals("getServerList")) {
                        getServerList((Context) param0, (String) param1, (GetServerListCallback) param2);
                    }
                    if (method.equals("selectServer")) {
                        selectServer((Context) param0, (String) param1, (SelectServerCallback) param2);
                    }
                    if (method.equals("sendBIData")) {
                        // Goes through the lazily created BiInterface, which ends in the abstract
                        // sendBIData.
                        getBiInterface((Context) param0).sendBIData((String) param1, (String) param2, (SendBICallback) param3);
                    }
                    if (method.equals("invokeSpecialFunction")) {
                        Integer code = (Integer) param1;
                        // The list arrives as an ArrayList and is turned into the varargs array; a
                        // null list throws here.
                        ArrayList<Object> params = (ArrayList<Object>) param2;
                        invokeSpecialFunction(code,  params.toArray());
                    }
                    if (method.equals("getProductInfo")) {
                        getProductInfo((List<String>) param1, (ProductCallback) param2);
                    }
                    if (method.equals("payWithParams")) {
                        pay((Context) param0, (PayParams) param1, (PayCallback) param2);
                    }
                    if (method.equals("reportData")) {
                        reportData((String) param1, (TreeMap<String, String>) param2);
                    }
                    if (method.equals("facebookShare")) {
                        Integer shareTypeCode = (Integer) param1;
                        LogUtil.i("facebookShare cocos type=" + shareTypeCode);
                        // The integer code from the caller is mapped to a FacebookShareType before
                        // the typed overload is called.
                        FacebookShareType facebookShareType = FacebookShareType.valueOfType(shareTypeCode);
                        facebookShare(facebookShareType, (String) param2, (FacebookShareCallback) param3);
                    }
                }
            });
        }
        return null;
    }

    /**
     * Deprecated four-callback init; it differs from the three-argument form only by also wrapping
     * the login callback.
     */
    @Override
    @Deprecated
    public void applicationInit(Context context, InitCallback initCallback,
                                LoginCallback loginCallback, PayCallback payCallback) {
        LogUtil.d("applicationInit");
        actualImpl.initCallback = new InitCallbackProxy(context, initCallback, actualImpl);
        actualImpl.loginCallback = new LoginCallbackProxy(loginCallback);
        actualImpl.payCallback = new PayCallbackProxy(payCallback);
        checkNetworkAndInit(context);
    }

    public static interface ApplicationInitCallback {
        public void execute();
    }

    /**
     * Called by every init entry point and by onResume when an earlier init could not run;
     * subclasses decide how the network is checked before init starts.
     */
    protected abstract void checkNetworkAndInit(Context context);

    @Override
    public void applicationDestroy(Context context) {
        LogUtil.d("applicationDestroy");
        actualImpl.applicationDestroy(context);
    }

    @Override
    public void login(final Context context, final Object param) {
        // The two-argument login goes on without a maintenance callback.
        final OnMaintenanceCallback callback = null;
        login(context, param, callback);
    }

    @Override
    public void login(final Context context, final Object param, final OnMaintenanceCallback callback) {
        LogUtil.d("login");
        long currentTime = System.currentTimeMillis();

        try{
            // loginPhase starts at 0 and each step calls increaseLoginPhase, so the finally block
            // reports how far the attempt got, as phase number and name, whether it returned
            // early, threw or reached the implementation.
            actualImpl.loginPhase = 0;

            // In the background the request is saved instead of run; onResume replays it. The
            // caller still gets an immediate "stop" failure through loginCallback2.
            if(stop && pressHomekey){
                actualImpl.increaseLoginPhase("stopOrPressHomekey");
                backgroundLogin.setBackgroundLogin(true);
                backgroundLogin.setContext(context);
                backgroundLogin.setParam(param);
                backgroundLogin.setOnMaintenanceCallback(callback);
                LogUtil.d("stop_and_pressHomekey,后台状态不调用登录接口");
                noticeLoginFail("stop");
                return;
            }
            // Without a finished init, the user sees a toast and the login callback gets "not
            // init".
            if(!actualImpl.isInit()) {
                actualImpl.increaseLoginPhase("notInit");
                String msg = RStrings.get("Key_Not_Init");
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                LogUtil.e("fastaccess", "sdk未初始化，不能调用登陆");
                noticeLoginFail("not init");
                return;
            }
            if(currentTime < lastLoginTime + loginCd){
                actualImpl.increaseLoginPhase("cd1");
                String msg = RStrings.get("Key_Opt_Freq");
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                noticeLoginFail("cd1");
                return;
            }
            // The timestamp is recorded before LoginControlUtil.check, so an attempt refused as
            // "cd2" still counts as the last login time.
            lastLoginTime = currentTime;
            if(!LoginControlUtil.check()){
                actualImpl.increaseLoginPhase("cd2");
                String msg = RStrings.get("Key_Opt_Freq");
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                noticeLoginFail("cd2");
                return;
            }
            actualImpl.increaseLoginPhase("proxyLogin");
            // The implementation's own lastLoginTime is set only for attempts that reach it.
            actualImpl.lastLoginTime = currentTime;
            actualImpl.login(context, param, callback);
        }
        finally {
            EquipmentDataSender.send(Action.login_page, String.valueOf(actualImpl.loginPhase) + "_" + actualImpl.loginPhaseName);
        }
    }

    /**
     * Failure notices go only to the callback registered through setLoginCallback; without one
     * they are dropped.
     */
    private void noticeLoginFail(String phase){
        if(actualImpl.loginCallback2!=null){
            actualImpl.loginCallback2.onLoginFailed(phase);
        }
    }

    @Override
    public void setLoginCallback(com.belrevex.open.fastaccess.channel.callback.LoginCallback loginCallback) {
        LogUtil.d("setLoginCallback");
        // Replaces any earlier callback; the wrapper is what noticeLoginFail and the
        // implementation call.
        actualImpl.loginCallback2 = new com.belrevex.open.fastaccess.channel.callback.LoginCallbackProxy(loginCallback);
    }

    @Override
    public void logout(Context context, Object param) {
        LogUtil.d("logout");
        actualImpl.logout(context, param);
    }

    @Override
    public void exit(Context context, Object param, ExitCallback exitCallback) {
        LogUtil.d("exit");
        ExitCallbackProxy callbackProxy = new ExitCallbackProxy(context, exitCallback);
        // The manual-exit event is sent before delegating, split by whether a user is logged in;
        // StatisticsUtil.onKillProcess runs after the implementation's exit returns.
        if(AbstractChannelInterfaceImpl.userLoginResponse == null){
            EquipmentDataSender.send(Action.exit_manual_notLogin);
        }else{
            EquipmentDataSender.send(Action.exit_manual);
        }
        actualImpl.exit(context, param, callbackProxy);
        StatisticsUtil.onKillProcess(context);
    }

    @Override
    public void exit() {
        LogUtil.d("exit");
        actualImpl.exit();
    }

    @Override
    public void accountManage(Context context, Object param) {
        LogUtil.d("accountManage");
        actualImpl.accountManage(context, param);
    }

    @Override
    public boolean hasAccountManage() {
        return actualImpl.hasAccountManage();
    }

    @Override
    public void community(Context context, Object param) {
        LogUtil.d("community");
        actualImpl.community(context, param);
    }

    @Override
    public boolean hasCommunity() {
        return actualImpl.hasCommunity();
    }

    @Override
    public void customerService(Context context) {
        LogUtil.d("customerService");
        actualImpl.customerService(context);
    }

    @Override
    public boolean hasCustomerService() {
        LogUtil.d("hasCustomerService");
        return actualImpl.hasCustomerService();
    }

    @Override
    public void switchAccount(Context context) {
        LogUtil.d("switchAccount");
        actualImpl.switchAccount(context);
    }

    @Override
    public void pay(Context context, String itemName, Integer amount, String callbackInfo) {
        // Passes a null userId, which proxyPay later reads as a sign to use the overload without a
        // user id.
        pay(context, null, itemName, amount, callbackInfo);
    }

    @Override
    public void pay(Context context, String userId, String itemName, Integer amount, String callbackInfo) {
        LogUtil.d("pay");
        PayParams payParams = new PayParams();
        payParams.setItemName(itemName);
        payParams.setAmount(amount);
        payParams.setCallbackInfo(callbackInfo);
        // The user id travels in the extend params under USER_ID_KEY, so proxyPay can choose the
        // matching legacy implementation overload.
        payParams.addExtendParam("USER_ID_KEY", userId);
        proxyPay(context, payParams, false);
    }

    @Override
    public void pay(Context context, PayParams payParams, PayCallback callback) {
        LogUtil.d("pay_new " + JSON.toJSONString(payParams));
        // This path replaces payCallback with a fresh proxy on each call, and every refusal in
        // proxyPay reports to it.
        actualImpl.payCallback = new PayCallbackProxy(callback);
        proxyPay(context, payParams, true);
    }

    /**
     * Checks run in a fixed order: init, payClose, callbackInfo length, item-name escaping,
     * cooldown. Each refusal shows a toast where the message is a user text and calls
     * actualImpl.payCallback.onFail, so that callback must already be set by an init overload or
     * the PayParams overload.
     */
    private void proxyPay(final Context context, PayParams payParams, boolean isNewApi) {
        if(!actualImpl.isInit()) {
            String msg = RStrings.get("Key_Not_Init");
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            actualImpl.payCallback.onFail(msg);
            LogUtil.e("sdk未初始化，不能调用支付");
            return;
        }

        if (payClose) {
            String msg = RStrings.get("Key_Pay_Close");
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            actualImpl.payCallback.onFail(msg);
            return;
        }

        String callbackInfo = payParams.getCallbackInfo();
        // An over-long callbackInfo is refused with an empty failure message; a null callbackInfo
        // skips this check.
        if(callbackInfo != null && payParams.getCallbackInfo().length() > MAX_CALLBACKINFO_LENGTH){
            Toast.makeText(context, String.format(RStrings.get("Key_Callback_Length"), MAX_CALLBACKINFO_LENGTH), Toast.LENGTH_SHORT).show();
            actualImpl.payCallback.onFail("");
            return;
        }

        String itemName = payParams.getItemName();
        // The pattern tests for any of # " & / ? $ ^ * : ) \ < > , | % +, and the loop then puts a
        // backslash before every listed character, the backslash first so the added ones are not
        // escaped again. Example: "a&b" becomes "a\&b". "(" is not in the pattern, so "a(b" stays
        // as is, but "a(b&c" becomes "a\(b\&c".
        if (!TextUtils.isEmpty(payParams.getItemName()) && Pattern.matches(".*[#\"&/?$^*:)\\\\<>,|%+].*", itemName)) {
            String[] charAry = {"\\", "#","\"", "&", "/", "?", "$", "^", "*", ":", "(", ")", "<", ">", ",", "|", "%", "+"};
            for (String s : charAry) {
                itemName = itemName.replace(s, "\\"+s);
            }
            payParams.setItemName(itemName);
        }

        // The cooldown is checked only after validation, so a refused request does not start it;
        // lastPayTime moves only for requests that go on.
        long currentTime = System.currentTimeMillis();
        if (currentTime < lastPayTime + payCd) {
            String msg = RStrings.get("Key_Opt_Freq");
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            actualImpl.payCallback.onFail(RStrings.get("Key_Opt_Freq"));
            return;
        }
        lastPayTime = currentTime;
        // changeTestPay may return replacement params; any Throwable is swallowed and the original
        // params are used.
        try {
            payParams=RsaUtil.changeTestPay(context, payParams, actualImpl);
        } catch (Throwable e) {
        }
        try {
            LogUtil.d(payParams.toString());
            // Unboxing a null amount throws here, and the catch below turns that into a
            // payCallback failure.
            int amount = payParams.getAmount();
            JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(payParams));
            // The reported user id is an empty string when no login response exists; roleId and
            // zoneId come from the last setUserExtData.
            jsonObject.put("userId", AbstractChannelInterfaceImpl.userLoginResponse != null ? AbstractChannelInterfaceImpl.userLoginResponse.getUid() : "");
            jsonObject.put("roleId", ROLE_ID);
            jsonObject.put("zoneId", ZONE_ID);
            EquipmentDataSender.send(Action.sdk_pay, jsonObject.toJSONString());

            // The PayParams overload is always called; for the legacy API the legacy overload is
            // called as well, chosen by whether a user id was carried.
            actualImpl.pay(context, payParams, actualImpl.payCallback);
            if (!isNewApi) {
                String userId = payParams.getExtendParam("USER_ID_KEY");
                if (userId == null) {
                    actualImpl.pay(context, payParams.getItemName(), amount, payParams.getCallbackInfo());
                } else {
                    actualImpl.pay(context, userId, payParams.getItemName(), amount, payParams.getCallbackInfo());
                }
            }
            // Runs after the pay call has been handed off, so the notification socket is ready for
            // this and later orders.
            initServerPayCallback();
        } catch (Exception e) {
            Log.e("fastaccess", "changeTestAmount failed", e);
            actualImpl.payCallback.onFail("支付出现异常,msg:" + e.getMessage());
        }
    }

    /**
     * Does nothing unless a server pay callback is set. The address comes from the
     * "clientNotifyServer" field inside the JSON string under "value" of initConfigResponse, in
     * host:port form, e.g. "host:9000" splits into two parts; a missing field or a split that is
     * not exactly two parts returns quietly.
     */
    private void initServerPayCallback(){
        //服务器支付回调
        if(actualImpl.getServerPayCallback()!=null){
            try {
                JSONObject jsonObject = JSON.parseObject(AbstractChannelInterfaceImpl.initConfigResponse);
                String value = jsonObject.getString("value");
                JSONObject valJson = JSON.parseObject(value);
                String clientNotifyServerAddr = valJson.getString("clientNotifyServer");
                if (clientNotifyServerAddr == null) {
                    return;
                }
                final String[] hostAndPort = clientNotifyServerAddr.split(":");
                if (hostAndPort.length != 2) {
                    return;
                }
                // If the running client belongs to a different uid it is stopped, so the check
                // below builds a new one for the current user.
                if(isSwitchAccount()) {
                    hClient.stop();
                }
                // A live client for the same user is reused; a new one is made only when none
                // exists or the old one is stopped.
                if(hClient==null || hClient.isStop()) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Needs a stored login response; if there is none, the getters
                                // below throw and the catch only logs a warning.
                                LoginData loginData = (LoginData) Class.forName("com.belrevex.fataccess.socketcommon.vo.LoginData").getConstructor().newInstance();
                                loginData.setUid(AbstractChannelInterfaceImpl.userLoginResponse.getUid());
                                loginData.setAccessToken(AbstractChannelInterfaceImpl.userLoginResponse.getAccessToken());
                                loginData.setChannel(AbstractChannelInterfaceImpl.userLoginResponse.getChannel());
                                loginData.setChannelUid(AbstractChannelInterfaceImpl.userLoginResponse.getChannelUid());
                                loginData.setProductId(FastSdk.getChannelInfo().getProductId());
                                // The fourth argument is five minutes in milliseconds (300000).
                                hClient = new HClient(hostAndPort[0], Integer.parseInt(hostAndPort[1]), loginData,
                                        TimeUnit.MINUTES.toMillis(5), new NofityCallback() {
                                    @Override
                                    public void callback(final ChargeOrder chargeOrder) {
                                        LogUtil.d("ServerPayCallback:" + (actualImpl.getServerPayCallback() != null));
                                        // The flag is set on every notification, even when no
                                        // server pay callback is set at that moment.
                                        actualImpl.serverPayCallbackFlag = true;
                                        if (actualImpl.getServerPayCallback() != null) {
                                            // The game callback is posted to commonHandler so it
                                            // runs on that handler's thread, not on the socket
                                            // thread; the order is passed as a JSON string.
                                            actualImpl.commonHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    actualImpl.getServerPayCallback().callback(JSON.toJSONString(chargeOrder));
                                                }
                                            });
                                        }
                                    }
                                });
                                // doInit then connect, both on this worker thread; a failure in
                                // either is logged as a warning and leaves hClient in its current
                                // state.
                                hClient.doInit();
                                hClient.connect();
                            }catch(Exception e){
                                    LogUtil.w(e.getMessage());
                            }
                        }
                    });
                    thread.setName("initServerPayCallback");
                    thread.start();
                }
            } catch (Exception e) {
                Log.w("fastaccess", "initServerPayCallbackFailed", e);
            }
        }
    }

    private boolean isSwitchAccount(){
        // True only when a client exists, has login data and that data's uid differs from the
        // current login's uid; with no client it returns false.
        if(hClient != null && hClient.getLoginData() != null && !hClient.getLoginData().getUid().equals(AbstractChannelInterfaceImpl.userLoginResponse.getUid())){
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(Context context, int requestCode,
                                 int resultCode, Intent data) {
        LogUtil.d("onActivityResult");
        actualImpl.onActivityResult(context, requestCode, resultCode, data);
    }

    /**
     * Called by subclasses before their own create work: it records the context, forwards onCreate
     * and registers the home-key receiver on the application context, so the receiver outlives any
     * one Activity.
     */
    protected void doPreOnCreate(Context context) {
        actualImpl.setCurrentContext(context);
        actualImpl.onCreate(context);
        synchronized (this) {
            if (!registerApplication) {
                registerApplication = true;
                context.getApplicationContext().registerReceiver(mHomeKeyEventReceiver,
                        new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            }
        }
    }

    @Override
    public void onDestroy(Context context) {
        LogUtil.d("onDestroy");
        actualImpl.onDestroy(context);
        // Expects the context to be an Activity; another Context type throws ClassCastException
        // here.
        if(actualImpl.manager!=null){
            actualImpl.manager.removeActivity((Activity) context);
        }
    }

    @Override
    public void onPause(Context context) {
        LogUtil.d("onPause");
        pause = true;
        actualImpl.onPause(context);
        StatisticsUtil.onPause(context);
        XGPushVoidImpl.getInstance().onPause(context);
    }

    @Override
    public void onRestart(Context context) {
        LogUtil.d("onRestart");
        actualImpl.onRestart(context);
    }

    @Override
    public void onResume(final Context context) {
        LogUtil.d("onResume");
        // The background flags and stop budget are reset first, so pending delayed stop checks see
        // a foreground app and send nothing.
        actualImpl.currentContext = context;
        pause = false;
        stop = false;
        pressHomekey = false;
        sendStopMaxNum = 1;
        PermissionUtil.onResume(context);
        // While init is still pending after a network failure, resume only retries init and skips
        // the deferred login and the forwarded onResume.
        if(!actualImpl.isInit() && !isNetworkOk){
            checkNetworkAndInit(context);
            return;
        }
        // The deferred login is replayed with its saved arguments; stop and pressHomekey were
        // cleared above, so it passes the background check this time.
        if(backgroundLogin.isBackgroundLogin()){
            login(backgroundLogin.getContext(), backgroundLogin.getParam(), backgroundLogin.getOnMaintenanceCallback());
            backgroundLogin.reset();
        }
        try {
            actualImpl.onResume(context);
            StatisticsUtil.onResume(context);
            XGPushVoidImpl.getInstance().onResume(context);
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    @Override
    public void onStop(Context context) {
        LogUtil.d("onStop");
        // Together with pressHomekey from the receiver, this makes login defer and lets the
        // delayed stop report fire.
        stop = true;
        actualImpl.onStop(context);
        PermissionUtil.onStop(context);
    }

    @Override
    public void onStart(Context context) {
        LogUtil.d("onStart");
        try {
            actualImpl.onStart(context);
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    @Override
    public void onConfigurationChanged(final Context context, Configuration newConfig) {
        LogUtil.d("onConfigurationChanged");
        actualImpl.onConfigurationChanged(context, newConfig);
    }

    /**
     * The work runs on the UI thread of the context, which must be an Activity. ZONE_ID changes
     * only when the map has a non-empty value, but ROLE_ID is always overwritten and becomes null
     * when the key is missing.
     */
    @Override
    public void setUserExtData(final Context context, final Map<String, String> userExtData) {
        final Activity activity = (Activity) context;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("setUserExtData");
                String zoneId = userExtData.get("ZONE_ID");
                if (!Strings.isNullOrEmpty(zoneId)) {
                    ZONE_ID = zoneId;
                    // The zone id also becomes the BI client id and is passed to pushRegist.
                    ChannelInfo.BI_CLIENTID = zoneId;
                    pushRegist(ZONE_ID);
                }
                ROLE_ID = userExtData.get("ROLE_ID");
                actualImpl.setUserExtData(context, userExtData);
            }
        });
    }

    /**
     * Does nothing in this class; setUserExtData calls it with each new non-empty zone id.
     */
    void pushRegist(String zoneId){

    }

    /**
     * A string that is not a JSON object shows a toast and returns without touching any stored
     * ids.
     */
    public void setUserExtData(final Context context, String json) {
        Map<String, String> userExtData = null;
        try {
            userExtData = JSON.parseObject(json, Map.class);
        } catch (Exception e) {
            LogUtil.e("setUserExtData:json=" + json, e);
            Toast.makeText(context, RStrings.get("Key_Data_Json_Err"), Toast.LENGTH_LONG).show();
            return;
        }
        setUserExtData(context, userExtData);
    }

    @Override
    public void onNewIntent(Intent intent) {
        LogUtil.d("onNewIntent");
        try {
            actualImpl.onNewIntent(intent);
            // The push component uses the implementation's current context, not one passed by the
            // caller; any exception is logged and the rest of the lifecycle goes on.
            XGPushVoidImpl.getInstance().onNewIntent(getCurrentContext(), intent);
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.d("onSaveInstanceState");
        actualImpl.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        LogUtil.d("onBackPressed");
        actualImpl.onBackPressed();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtil.d("dispatchKeyEvent");
        return actualImpl.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        LogUtil.d("dispatchTouchEvent");
        return actualImpl.dispatchTouchEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.d("onRequestPermissionsResult");
        // The current context must be an Activity; PermissionUtil gets the result first, then the
        // implementation.
        PermissionUtil.onRequestPermissionsResult((Activity) getCurrentContext(), requestCode, permissions, grantResults);
        actualImpl.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public ChannelInfo getChannelInfo() {
        return actualImpl.getChannelInfo();
    }

    @Override
    public Context getCurrentContext() {
        return actualImpl.getCurrentContext();
    }

    @Override
    public ServerInfos getServerList(Context context, String userData) {
        LogUtil.d("getServerList");
        return actualImpl.getServerList(context, userData);
    }

    @Override
    public void getServerList(Context context, String userData, GetServerListCallback callback) {
        LogUtil.d("getServerList");
        actualImpl.getServerList(context, userData, callback);
    }

    @Override
    public boolean selectServer(Context context, String serverId) {
        LogUtil.d("selectServer");
        return actualImpl.selectServer(context, serverId);
    }

    @Override
    public void selectServer(Context context, String serverId, SelectServerCallback callback) {
        LogUtil.d("selectServer");
        actualImpl.selectServer(context, serverId, callback);
    }

    @Override
    public int getBalance() {
        return actualImpl.getBalance();
    }

    @Override
    public String getSdkVersion(Context context) {
        return actualImpl.getSdkVersion(context);
    }

    @Override
    public String getSdkVersion() {
        return actualImpl.getSdkVersion();
    }

    /**
     * Builds one PushInterface on the first call and returns it afterwards; each method passes
     * through to the XGPushVoidImpl singleton, and addLocalNotification returns -1 when that
     * throws.
     */
    @Override
    public PushInterface getPushInterface(final Context context) {
        LogUtil.d("getPushInterface");
        if(pushInterface==null){
            pushInterface = new PushInterface(){
                @Override
                public void setPushCallback(PushCallbackInterface callback) {
                    LogUtil.d("setPushCallback");
                    XGPushVoidImpl.getInstance().setPushCallback(callback);
                }

                @Override
                public void clearLocalNotifications(Context context) {
                    LogUtil.d("clearLocalNotifications");
                    XGPushVoidImpl.getInstance().clearLocalNotifications(context);
                }

                @Override
                public long addLocalNotification(Context context, LocalMessage message) {
                    LogUtil.d("addLocalNotification");
                    try {
                        return XGPushVoidImpl.getInstance().addLocalNotification(context, message);
                    } catch (Exception e) {
                        LogUtil.e("addLocalNotification", e);
                    }
                    return -1;
                }
            };
        }

        return pushInterface;
    }

    @Override
    public BiInterface getBiInterface(final Context context) {
        LogUtil.d("getBiInterface");
        // Created once: the context of the first call is captured and used for all later sends,
        // whatever context later callers pass.
        if(biInterface==null){
            biInterface = new BiInterface(){
                @Override
                public void sendBIData(String eventId, String subEventId, SendBICallback callback) {
                    ChannelInterfaceProxy.this.sendBIData(context, eventId, subEventId, callback);
                }
            };
        }
        return biInterface;
    }

    /**
     * Subclasses decide how BI events are sent; the BiInterface wrapper and executeMethod both end
     * here.
     */
    abstract void sendBIData(Context context, String eventId, String subEventId, SendBICallback callback);

    /**
     * Picks the crash-report app id in priority order: runtime channelParams, then the tripartite account
     * in the build info, then a fixed default. The crash handler sends an exit_crash event with
     * product, uid and channel.
     */
    protected void initBugly(final Context context){
        LogUtil.d("initBugly_start");
        try {
            String appId = null;
            // A crashReportAppID from channelParams wins; the build info is consulted only when
            // that is missing or empty.
            if (AbstractChannelInterfaceImpl.channelParams != null) {
                appId = AbstractChannelInterfaceImpl.channelParams.get("crashReportAppID");
            }
            if (Strings.isNullOrEmpty(appId)) {
                // buildPackageInfo must be set before this runs; a null value throws and ends in
                // the catch below, and crash reporting is not set up.
                JSONObject account = AbstractChannelInterfaceImpl.buildPackageInfo.getTripartitleAccount();
                if (account != null) {
                    appId = account.getString("androidBuglyAppid");
                }
            }
            if(Strings.isNullOrEmpty(appId)){
                //default appId
                appId = "YOUR_BUGLY_APP_ID";
            }
            BuildPackageInfo buildPackageInfo = AbstractChannelInterfaceImpl.buildPackageInfo;
            final String channel = buildPackageInfo.getChannelInfo().getChannel();
            final Integer productId = buildPackageInfo.getProductId();
            // The crash-report tag joins channel and product id with an underscore, e.g. channel
            // "abc" and product 7 give "abc_7".
            BuglyDefaultImpl.getInstance().initCrashReport(context, channel + "_" + productId, appId, buildPackageInfo.getBuglyDebug(), new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    // uid stays 0 when nobody is logged in at crash time.
                    Long uid = 0L;
                    if(AbstractChannelInterfaceImpl.userLoginResponse != null){
                        uid = AbstractChannelInterfaceImpl.userLoginResponse.getUid();
                    }
                    String classField = ThrowableUtil.toClassField(e);
                    EquipmentDataSender.send(Action.exit_crash, "productId="+productId + ",uid="+uid + ",channel="+channel +",classField"+classField);
                }
            });
            LogUtil.d("initBugly_end " + appId);
        }catch(Exception e){
            LogUtil.e("initBugly ", e);
        }
    }

    @Override
    public String getMetaDataConfig(Context context, String key) {
        return actualImpl.getMetaDataConfig(context, key);
    }

    @Override
    public void setBindPhoneCallback(BindPhoneCallback bindPhoneCallback) {
        LogUtil.d("setBindPhoneCallback");
        actualImpl.setBindPhoneCallback(bindPhoneCallback);
    }

    @Override
    public void setServerPayCallback(ServerPayCallback serverPayCallback) {
        actualImpl.setServerPayCallback(serverPayCallback);
    }

    @Override
    public ServerPayCallback getServerPayCallback() {
        return actualImpl.getServerPayCallback();
    }

    @Override
    public Map<Integer, String> getSpecialFunctionCodes() {
        LogUtil.d("getSpecialFunctionCodes");
        return actualImpl.getSpecialFunctionCodes();
    }

    @Override
    public boolean hasFunctionCode(int functionCode) {
        boolean result = actualImpl.hasFunctionCode(functionCode);
        LogUtil.d("hasFunctionCode: funCode=" + functionCode + ",result=" + result);
        return result;
    }

    @Override
    public void invokeSpecialFunction(int functionCode, Object... params) {
        LogUtil.d("invokeSpecialFunction");
        actualImpl.invokeSpecialFunction(functionCode, params);
    }

    @Override
    public void getProductInfo(List<String> productIds, ProductCallback callback) {
        LogUtil.d("getProductInfo");
        actualImpl.getProductInfo(productIds, callback);
    }

    @Override
    public void reportData(String type, TreeMap<String, String> infoMap) {
        LogUtil.d("reportData");
        actualImpl.reportData(type, infoMap);
    }

    @Override
    public void facebookShare(FacebookShareType type, String params, FacebookShareCallback callback) {
        LogUtil.d("facebookShare");
        actualImpl.facebookShare(type, params, callback);
    }

    @Override
    public void facebookShare(FacebookShareType type, FaceBookShareData params, FacebookShareCallback callback) {
        LogUtil.d("facebookShare");
        actualImpl.facebookShare(type, params, callback);
    }

    @Override
    public void supportShortterm(ThirdPayCallback callback) {
        LogUtil.d("supportShortterm");
        actualImpl.supportShortterm(callback);
    }

    @Override
    public Map<String, String> getSupportLanguages(Activity activity) {
        LogUtil.d("getSupportLanguages");
        return actualImpl.getSupportLanguages(activity);
    }

    @Override
    public boolean switchLanguage(Activity context, String languageKey) {
        LogUtil.d("switchLanguage languageKey="+languageKey);
        return actualImpl.switchLanguage(context, languageKey);
    }

    /**
     * Runs only on the first open of the app: it POSTs channel id, channel, device id and package
     * details to the open API and only logs the reply or any failure.
     */
    private void submitPackageInfo(Activity activity, BuildPackageInfo buildPackageInfo) {
        if (SysUtil.isFirstOpen(activity)) {
            try {
                Map<String, String> packageInfo = SysUtil.getPackageInfo(activity);
                String url = buildPackageInfo.getAccessOpenApiUrl()  + "/login/submitPackageInfo.hl";
                Map<String, String> params = new HashMap<>();
                params.put("channelId", buildPackageInfo.getChannelInfo().getId() + "" );
                params.put("channel", buildPackageInfo.getChannelInfo().getChannel());
                params.put("udid", AccessHttpService.getDeviceId0(activity, buildPackageInfo));
                // HttpTask URL-encodes each value, so the JSON goes in as it is.
                params.put("packageInfo", JSON.toJSONString(packageInfo));

                LogUtil.i("开始报送安装包信息", JSON.toJSONString(params));
                LogUtil.i("开始报送安装包信息", url);
                new HttpTask(activity, new AsyncHttpResponse() {
                    @Override
                    public void getMsg(int code, String txt) {
                        LogUtil.i("安装包报送成功 code："+code + ", msg:" + txt);
                    }
                }).setPost(true).setParams(params).setUrl(url).setShowProgressDialog(false).execute();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.i("安装包报送失败 msg："+e.getMessage());
            }


        }
    }

    /**
     * A null callback is ignored. realNameChannelConfig decides the answer: a missing value or 0
     * means notSupport, 1 means onSuccess(true, null, null). Any other value, invalid JSON or a
     * parse failure falls through to the login check.
     */
    @Override
    public void getRealNameAuth(Activity activity, RealNameAuthCallBack callBack, boolean isOldType) {
        LogUtil.d("getRealNameAuth callBack :" + (callBack == null));
        if(callBack == null){
            return;
        }
        if(JSON.isValid(AbstractChannelInterfaceImpl.initConfigResponse)){
            try {
                JSONObject jsonObject = JSON.parseObject(AbstractChannelInterfaceImpl.initConfigResponse);
                String value = jsonObject.getString("value");
                JSONObject valJson = JSON.parseObject(value);
                Integer realNameChannelConfig = valJson.getInteger("realNameChannelConfig");
                if(realNameChannelConfig==null){
                    callBack.notSupport();
                    return;
                }
                if(realNameChannelConfig == 1){
                    callBack.onSuccess(true, null, null);
                    return;
                }else if(realNameChannelConfig == 0){
                    callBack.notSupport();
                    return;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Only a logged-in user is forwarded to the implementation; otherwise the callback gets a
        // not-logged-in failure.
        if(AbstractChannelInterfaceImpl.userLoginResponse!=null) {
            actualImpl.getRealNameAuth(activity, callBack, isOldType);
        }else{
            callBack.onFail("未登录，请登陆后查询");
        }
    }
}
