/*
 * Runs the SDK's startup sequence for one channel and then keeps device data flowing to the BI
 * service. checkNetworkAndInit may first show a privacy-agreement dialog, then resetOaid sets up
 * statistics and the HTTP service, and checkNetInit checks connectivity and requests the server
 * init config. A successful config response fills the shared static fields on ChannelInfo and
 * AbstractChannelInterfaceImpl. It then registers push, hands control to the optional SDK-update
 * step and starts a heartbeat thread that calls sendBIData. Permission requests and
 * applicationInit on the wrapped implementation run only after that update step calls back.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.application.OldProcessApplicationImpl;
import com.belrevex.open.fastaccess.channel.bi.SendBICallback;
import com.belrevex.open.fastaccess.channel.callback.LoginCallback;
import com.belrevex.open.fastaccess.channel.callback.LoginCallbackProxy;
import com.belrevex.open.fastaccess.channel.msa.OaidFunctaion;
import com.belrevex.open.fastaccess.channel.permission.Permission;
import com.belrevex.open.fastaccess.channel.permission.PermissionUtil;
import com.belrevex.open.fastaccess.channel.push.XGPushVoidImpl;
import com.belrevex.open.fastaccess.channel.reyun.ReYunImpl;
import com.belrevex.open.fastaccess.channel.statistics.StatisticsUtil;
import com.belrevex.open.fastaccess.channel.util.APNUtil;
import com.belrevex.open.fastaccess.channel.util.AnnouncementUtil;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.CacheUtil;
import com.belrevex.open.fastaccess.channel.util.CustomDialogUtil;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.open.fastaccess.channel.util.SysUtil;
import com.belrevex.open.fastaccess.channel.util.ThrowableUtil;
import com.belrevex.open.fastaccess.channel.util.UrlUtil;
import com.belrevex.sdk.common.RStrings;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps an AbstractChannelInterfaceImpl and drives its init callbacks. mContext is cast to
 * Activity in several places, so the Context given to checkNetworkAndInit must be an Activity.
 */
class ChannelInterfaceProxyUnion extends ChannelInterfaceProxy {


    /**
     * Set by the first pushRegist call with a non-empty username, so the per-user registration
     * happens at most once per instance.
     */
    private boolean pushRegistered = false;
    /**
     * Guards initMobileSysInfoAndSendBiHeartbeat so a second successful init config cannot start
     * another heartbeat thread.
     */
    private AtomicBoolean initMobileSysInfoAndSendBiHeartbeat = new AtomicBoolean(false);
    /**
     * Kept so checkNetwork can tell whether its dialog is still showing, and dismiss it once the
     * network is back.
     */
    private AlertDialog networkAlertDialog;
    private BuildPackageInfo buildPackageInfo;
    private ChannelInfo mChannelInfo;
    /**
     * Set in checkNetworkAndInit before anything else reads it; the dialogs, HTTP tasks and
     * heartbeat all use it.
     */
    private Context mContext;
    /**
     * Heartbeat rounds left. The thread decrements it and puts one back for each paused round, so
     * only unpaused rounds use up the budget.
     */
    private int maxSendMobileSysInfoTimes = 10;


    ChannelInterfaceProxyUnion(AbstractChannelInterfaceImpl actualImpl) {
        super(actualImpl);
    }

    /**
     * Static, so onConfigurationChanged can refresh the most recently built dialogs. Each new
     * dialog replaces the previous reference.
     */
    private static AgreementDialog.Builder agreementDialogBuilder ;
    private static WebViewDialog.Builder webViewDialogBuilder;

    /**
     * Decides whether the agreement dialog must come first. It is shown only when the cache path
     * is non-empty, the udid file is missing, privacyAgreement is set and not "-1", and both
     * agreement URLs are non-empty. Example: privacyAgreement "-1" skips the dialog and calls
     * resetOaid at once.
     */
    @Override
    protected void checkNetworkAndInit(Context context) {
        buildPackageInfo = OldProcessApplicationImpl.getBuildPackageInfo(context);
        this.mContext = context;
        LogUtil.i("checkNetworkAndInit");
        ChannelInfo channelInfo = buildPackageInfo.getChannelInfo();
        String extendInfo = channelInfo.getExtendInfo();
        // JSON.parseObject returns null for empty text, so a channel with no extend info has no
        // privacyAgreement.
        JSONObject extendParams = JSON.parseObject(extendInfo);
        String privacyAgreement = extendParams == null ? null : extendParams.getString("privacyAgreement");
        //udid 文件已存在时不再弹出协议窗口
        String encryptPath = CacheUtil.getCachePath(context, "udid_file_");
        if (!TextUtils.isEmpty(encryptPath)) {
            File udidFile = new File(encryptPath);
            if (!udidFile.exists()) {
                // "-1" is treated the same as an absent privacyAgreement: no dialog.
                if (!TextUtils.isEmpty(privacyAgreement) && !TextUtils.equals("-1", privacyAgreement)) {
                    String privacyUrl = buildPackageInfo.getPrivacyAgreementUrl();
                    String userAgreementUrl = buildPackageInfo.getUserPrivaceAgreementUrl();
                    if (!TextUtils.isEmpty(privacyUrl) && !TextUtils.isEmpty(userAgreementUrl)) {
                        showAgreementDialog(context, privacyUrl, userAgreementUrl, new OnAgreementListener() {
                            @Override
                            public void agree() {
                                resetOaid(context);
                            }
                        });
                        // Returning here defers all further init until the user taps agree.
                        // Declining kills the process, so resetOaid is never reached.
                        return;
                    }
                }
            }
        }
        // Reached whenever any of the dialog conditions fails, including an empty cache path.
        resetOaid(context);
    }

    /**
     * Order matters. Statistics gets its app key and channel before its onCreate, and
     * AccessHttpService is initialised before checkNetInit so the heartbeat and sendBIData can use
     * it later.
     */
    final void resetOaid(Context context) {

        doPreOnCreate(context);
        initBugly(context);
        OaidFunctaion.setInitOaidTask(context);
        StatisticsUtil.setAppKey(buildPackageInfo.getStatisticParas());
        StatisticsUtil.setChannel(buildPackageInfo.getChannelInfo().getChannel());
        StatisticsUtil.onCreate(context);
        AccessHttpService.init(mContext, buildPackageInfo, 20 * 1000, 12 * 1000, 3);
        // Resets the shared OAID cache after the OAID task is registered. The string identifies
        // the caller.
        SingleOaidCache.getInstance().reset(true, "checkNetworkAndInit");
        // Runs last because it starts the network check and the server config request.
        checkNetInit();
    }


    /**
     * If the network is down, this only logs, and checkNetwork's dialog is left for the user.
     * Nothing here schedules a retry. When it is up, the Handler is created before the config
     * request.
     */
    protected void checkNetInit() {
        LogUtil.e("----checkNetInit--------------------------");
        isNetworkOk = checkNetwork();
        if (isNetworkOk) {
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, such as the main thread.
            actualImpl.commonHandler = new Handler();
            LogUtil.e("----actualImpl.commonHandler = new Handler after----------------");
            initServerConfig(actualImpl.initCallback, new ChannelInterfaceProxy.ApplicationInitCallback() {
                @Override
                public void execute() {
                    // Runs only after the init config has succeeded and the update step has called
                    // back. applicationInit always runs in the permission callback, before the
                    // overload matching the callbacks the channel supplied.
                    PermissionUtil.requestPermission((Activity) mContext, new Permission() {
                                @Override
                                protected void setPermissionsDetails(Map<String, String> permissionsDetails) {

                                }

                                @Override
                                public void callBack() {
                                    actualImpl.applicationInit(mContext);
                                    // Three cases: neither login nor pay callback means only the
                                    // basic applicationInit; pay-only uses the three-argument
                                    // form; otherwise the four-argument form plus the login bridge
                                    // below.
                                    if (actualImpl.loginCallback == null && actualImpl.payCallback == null) {//the channel don't support both login and pay
                                        LogUtil.i("onCreate actualImpl.loginCallback == null && actualImpl.payCallback == null");
                                    } else if (actualImpl.loginCallback == null) {//the channel don't support login
                                        actualImpl.applicationInit(mContext, actualImpl.initCallback, actualImpl.payCallback);

                                    } else {
                                        actualImpl.applicationInit(mContext, actualImpl.initCallback, actualImpl.loginCallback, actualImpl.payCallback);
                                        // Adapts the proxy's LoginCallback to
                                        // actualImpl.loginCallback, whose methods take two
                                        // arguments. Success passes the response with null as the
                                        // second argument.
                                        LoginCallback loginCallback = new LoginCallback() {
                                            @Override
                                            public void onLoginSuccess(UserLoginResponse response) {
                                                actualImpl.loginCallback.onLoginSuccess(response, null);
                                            }

                                            @Override
                                            public void onLoginFailed(String message) {
                                                // The failure message is not forwarded; both
                                                // arguments are passed as null.
                                                actualImpl.loginCallback.onLoginFailed(null, null);

                                            }

                                            @Override
                                            public void onLogout(Object... obj) {
                                                actualImpl.loginCallback.onLogout(obj);
                                            }
                                        };
                                        setLoginCallback(loginCallback);
                                    }
                                }
                            },
                            getChannelInfo()
                    );
                }
            });

        } else {
            // Logs the availability flag again; isNetworkOk stays false.
            LogUtil.i("网络连接状态：网络设置 " + APNUtil.isNetworkAvailable(mContext));
        }
    }


    /**
     * Returns whether the network is available. When it is not, shows at most one settings/exit
     * dialog at a time and returns false. When it is, closes any dialog still left open and
     * returns true.
     */
    private boolean checkNetwork() {
        if (!APNUtil.isNetworkAvailable(mContext)) {
            // Avoids stacking a second dialog when this is called again while the first is still
            // visible.
            if (networkAlertDialog != null && networkAlertDialog.isShowing()) {
                return false;
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(RStrings.get("Key_Network_Setting"));//网络不可用, 请设置网络
            builder.setPositiveButton(RStrings.get("Key_Setting"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    ((Activity) mContext).startActivityForResult(intent, 0);
                    builder.create().dismiss();
                }
            });
            builder.setNegativeButton(RStrings.get("Key_Exit"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The exit button ends the whole process, not just the activity.
                    System.exit(0);
                }
            });
            networkAlertDialog = builder.show();
            return false;
        }
        // The network came back while the dialog was open, so it is closed before init continues.
        if (networkAlertDialog != null && networkAlertDialog.isShowing()) {
            networkAlertDialog.dismiss();
        }
        return true;
    }

    /**
     * Requests the server init config and applies it. Every failure path ends in onInitFail,
     * except the maintenance case, which hands off to defaultMaintenance. On success, control
     * moves on to push registration, updateServer and the heartbeat. checkNetInit passes
     * actualImpl.initCallback, so both callback references used below are the same object.
     */
    private void initServerConfig(final InitCallback initCallback, final ChannelInterfaceProxy.ApplicationInitCallback applicationInitCallback) {
        try {
            mChannelInfo = FastSdk.getChannelInfo();
            LogUtil.i("initServerConfig ");
            networkCheck(mContext);
            LogUtil.i("networkCheck after ");
            final BuildPackageInfo buildPackageInfo = AbstractChannelInterfaceImpl.buildPackageInfo;
            // Example: channel id 12 and SDK version 300 give
            // ".../login/getInitConfig.hl?channelId=12&fastSdkVersionCode=300". UrlUtil.addUUID is
            // applied before "&sdkVersionCode=5" is appended, when currentVersionCode is "5".
            String url = UrlUtil.addUUID(buildPackageInfo.getAccessOpenApiUrl() + "/login/getInitConfig.hl?channelId=" + buildPackageInfo.getChannelInfo().getId() +
                    "&fastSdkVersionCode=" + actualImpl.getSdkVersion());
            String currentVersionCode = AbstractChannelInterfaceImpl.channelParams != null ? AbstractChannelInterfaceImpl.channelParams.get("currentVersionCode") : null;
            if (!Strings.isNullOrEmpty(currentVersionCode)) {
                url += "&sdkVersionCode=" + currentVersionCode;
            }
            final String finalVersionCode = currentVersionCode;
            new HttpTask((Activity) mContext, new AsyncHttpResponse() {
                @Override
                public void getMsg(int code, String res) {
                    try {
                        LogUtil.d("初始化结果：" + res);
                        // Code 1 means the HTTP call itself succeeded. Any other code is treated
                        // as a network error, with a toast.
                        if (1 == code) {
                            ReturnValue returnValue;
                            try {
                                // A body that fastjson cannot map to ReturnValue fails init
                                // straight away, reporting the raw text.
                                returnValue = JSON.parseObject(res, ReturnValue.class);
                            } catch (Exception e) {
                                initCallback.onInitFail("initServerConfig JSONException res=" + res);
                                return;
                            }
                            if (returnValue.isSuccess()) {
                                //deal with the value of the ReturnValue
                                AbstractChannelInterfaceImpl.initConfigResponse = res;
                                LoginCallbackProxy.setContext(actualImpl, res);
                                JSONObject value = JSON.parseObject(returnValue.getValue().toString());
                                String channelName = value.getString("channelName.CN");
                                buildPackageInfo.setChannelName(channelName);
                                mChannelInfo.setBiChannel(value.getString("biChannel"));
                                mChannelInfo.setInitParams(value.getString("initParams"));
                                mChannelInfo.setBiGameId(value.getString("biGameId"));
                                // Only a case-insensitive "true" closes payment; a missing key
                                // leaves it false.
                                payClose = "true".equalsIgnoreCase(value.getString("payClose"));
                                ChannelInfo.BI_IP = value.getString("clientIp");
                                ChannelInfo.BI_GAME_ID = value.getString("biGameId");
                                ChannelInfo.BI_MAP.put("phone", value.getString("phone"));
                                ChannelInfo.BI_MAP.put("family", value.getString("clientIp"));
                                ChannelInfo.BI_EXTRA.put("from_TF", value.getString("tfFlag"));
                                ChannelInfo.BI_EXTRA.put("region", value.getString("region"));

                                JSONObject collection = value.getJSONObject("collection");
                                if (collection != null) {
                                    ChannelInfo.BI_COLLECTION = collection;
                                    LogUtil.bi("url collection" + ChannelInfo.BI_COLLECTION);
                                }

                                ChannelInfo.HL_BI_SWITCH = value.getBoolean("biSwitch");
                                // ReYun is started only when the switch is on and both its app key
                                // and app id are present in the tripartite account. Otherwise its
                                // switch flag is set to false.
                                if (value.getBoolean("reyunSwitch")) {
                                    JSONObject account = buildPackageInfo.getTripartitleAccount();
                                    String reyunAppKey = account.getString("reyunAppKey");
                                    String reyunAppId = account.getString("reyunAppId");
                                    if (!TextUtils.isEmpty(reyunAppKey) && !TextUtils.isEmpty(reyunAppId)) {
                                        ChannelInfo.HL_REYUN_SWITCH = true;
                                        LogUtil.reyun("热云SDK初始化");
                                        ReYunImpl.init(mContext, reyunAppKey, reyunAppId);
                                        ReYunImpl.setSuperProperty(mContext, "_channel", String.valueOf(mChannelInfo.getProductId()));
                                    } else {
                                        ChannelInfo.HL_REYUN_SWITCH = false;
                                        LogUtil.reyun("热云参数为空");
                                    }
                                }

                                // Beat settings are copied only when the server sends a "beat"
                                // object; otherwise the static values are left unchanged.
                                JSONObject beat = value.getJSONObject("beat");
                                if (beat != null) {
                                    ChannelInfo.HL_BEAT_PATH = beat.getString("path");
                                    ChannelInfo.HL_BEAT_TIME = beat.getLong("beatTime");
                                    ChannelInfo.HL_BEAT_SWITCH = beat.getBoolean("run");
                                }
                                //包名校验
                                List packageNames = value.getJSONArray("packageNameWhileList");
                                // A missing or empty whitelist skips the check. A non-empty list
                                // that lacks this app's package name shows a dialog and fails
                                // init.
                                if (packageNames != null && packageNames.size() > 0) {
                                    if (!packageNames.contains(mContext.getPackageName())) {
                                        CustomDialogUtil.packageNameIllegal(mContext);
                                        actualImpl.initCallback.onInitFail("packageNameWhileList error");
                                        return;
                                    }
                                }
                                // A false result fails init. An exception while checking is only
                                // logged, and init carries on.
                                try {
                                    boolean canCloseAnnouncement = AnnouncementUtil.checkAnnouncementType((Activity) mContext, res);
                                    if (!canCloseAnnouncement) { //不允许关闭公告
                                        actualImpl.initCallback.onInitFail("Announcement configuration cannot be closed");
                                        return;
                                    }
                                } catch (Exception e) {
                                    LogUtil.e("公告异常", e);
                                }
                                // Null username means device-level registration. It relies on
                                // initConfigResponse having been stored above.
                                pushRegist(null);
                                // From here the update step owns applicationInitCallback, which
                                // leads to the permission request and applicationInit.
                                updateServer(mContext, finalVersionCode, res, buildPackageInfo, applicationInitCallback);

                                // Runs even if the update step has not yet called back; the thread
                                // itself waits for login before sending.
                                initMobileSysInfoAndSendBiHeartbeat((Activity) mContext);
                            } else {
                                // Server said no. A "MAINTAINING" code shows the maintenance
                                // notice instead of reporting onInitFail; any other code reports
                                // the whole ReturnValue.
                                LogUtil.d("real onInitFail");
                                //系统维护
                                if ("MAINTAINING".equalsIgnoreCase(returnValue.getCode())) {
                                    String message = returnValue.getDesc();
                                    actualImpl.defaultMaintenance(mContext, message);
                                    return;
                                }
                                initCallback.onInitFail("ReturnValue Fail:" + returnValue.toString());
                                return;
                            }
                        } else {
                            //初始化失败：联网失败
                            Toast.makeText(mContext, RStrings.get("Key_Network_Error"), Toast.LENGTH_LONG).show();
                            // Called after the toast with the same localized text.
                            initCallback.onInitFail(RStrings.get("Key_Network_Error"));
                            return;
                        }
                    } catch (Exception e) {
                        // Catches failures while applying the config, such as a missing field or a
                        // failed cast, and reports them with the raw response.
                        LogUtil.e("initServerConfig ", e);
                        initCallback.onInitFail("initServerConfig Exception1 msg=" + ThrowableUtil.toClassField(e) + "res=" + res);
                    }
                }
            }).setUrl(url).executeOnHttpTaskExecutor();
        } catch (Exception e) {
            // Only covers building and starting the request; errors in the response handler are
            // caught inside it.
            LogUtil.e("initServerConfig ", e);
            initCallback.onInitFail("initServerConfig Exception2 msg=" + ThrowableUtil.toClassField(e));
        }
    }



    /**
     * Looks up UpdateSdkUtil by name and calls updateSdkVersion on a new instance. The callback is
     * handed over instead of run here.
     */
    private void updateServer(Context context, String finalVersionCode, String res, BuildPackageInfo buildPackageInfo, ChannelInterfaceProxy.ApplicationInitCallback applicationInitCallback) {
        try {
            Class<?> updateSdkUtilClass = Class.forName("com.belrevex.open.fastaccess.channel.util.UpdateSdkUtil");
            Object updateSdkUtil = updateSdkUtilClass.newInstance();
            Method method = updateSdkUtilClass.getMethod("updateSdkVersion", Context.class, String.class, String.class, BuildPackageInfo.class, ChannelInterfaceProxy.ApplicationInitCallback.class);
            method.invoke(updateSdkUtil, context, finalVersionCode, res, buildPackageInfo, applicationInitCallback);
        } catch (Exception e) {
            LogUtil.d("update service:" + e.getMessage());
            // Any failure lands here, including a missing class or an exception thrown inside
            // updateSdkVersion, and init continues as though no update were needed.
            applicationInitCallback.execute();
        }

    }



    /**
     * Probe that only writes to the log: its result never affects init. It is skipped for the
     * belrevex_global channel.
     */
    private void networkCheck(Context context) {
        try {
            LogUtil.i("网络连接状态：" + APNUtil.isNetworkAvailable(context));
            // Channel name comparison is exact and case-sensitive.
            boolean isOversea = "belrevex_global".equals(actualImpl.getChannelInfo().getChannel());
            if (isOversea) {
                LogUtil.i("海外版不检查");
                return;
            }
            String url = "https://www.baidu.com";
            new HttpTask((Activity) context, new AsyncHttpResponse() {
                @Override
                public void getMsg(int code, String response) {
                    boolean success = 1 == code;
                    String msg = "network check:url=[" + url + "], success=[" + success + "], response=[" + response + "]";
                    // Caps the logged line at 100 characters; a 250-character message logs only
                    // its first 100.
                    LogUtil.i(msg.length() > 100 ? msg.substring(0, 100) : msg);
                }
            }).setUrl(url).setShowProgressDialog(false).execute();

        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    /**
     * Finds push credentials and registers with XGPushVoidImpl. A null username registers the
     * device. A non-empty username registers the user once per instance.
     */
    @Override
    void pushRegist(String username) {
        try {
            long accessId = 0L;
            String accessKey = null;

            // Channel params are tried first. The id is parsed only when both id and key are
            // non-empty, so a non-numeric id throws and is caught below.
            if (AbstractChannelInterfaceImpl.channelParams != null) {
                String xgAccessId = AbstractChannelInterfaceImpl.channelParams.get("xg_v2_access_id");
                accessKey = AbstractChannelInterfaceImpl.channelParams.get("xg_v2_access_key");
                if (!Strings.isNullOrEmpty(xgAccessId) && !Strings.isNullOrEmpty(accessKey)) {
                    accessId = Long.parseLong(xgAccessId);
                }
            }

            // Falls back to the init config when either value is missing. accessKey is overwritten
            // here even if channel params supplied one.
            if (accessId == 0L || Strings.isNullOrEmpty(accessKey)) { // 从初始化配置的 tripartitleAccount 读取
                String accessIdTmp = getTripartitleAccount("androidXgAppid");
                accessKey = getTripartitleAccount("androidXgAppkey");
                if (!Strings.isNullOrEmpty(accessIdTmp) && !Strings.isNullOrEmpty(accessKey)) {
                    accessId = Long.parseLong(accessIdTmp);
                }
            }
            // Still no usable pair after both sources, so this logs and skips registration.
            if (accessId == 0 || Strings.isNullOrEmpty(accessKey)) {
                LogUtil.w("fastaccess", "信鸽推送参数错误！");
                return;
            }
            BuildPackageInfo buildPackageInfo = AbstractChannelInterfaceImpl.buildPackageInfo;
            int productId = buildPackageInfo.getProductId();
            int channelId = buildPackageInfo.getChannelInfo().getId();
            String channel = buildPackageInfo.getChannelInfo().getChannel();
            if (username == null) {
                XGPushVoidImpl.getInstance().regist(mContext, accessId, accessKey, productId, channelId, channel);
            } else {
                // An empty username is ignored without setting the flag.
                if (pushRegistered || Strings.isNullOrEmpty(username)) {
                    return;
                } else {
                    // The flag is set before the login-response check, so a call made while
                    // userLoginResponse is null still uses up the single attempt.
                    pushRegistered = true;
                }
                if (AbstractChannelInterfaceImpl.userLoginResponse != null) {
                    Long uid = AbstractChannelInterfaceImpl.userLoginResponse.getUid();
                    XGPushVoidImpl.getInstance().regist(mContext, accessId, accessKey, productId, channelId, channel, username, uid);
                }
            }
        } catch (Exception e) {
            LogUtil.e("pushRegist Fail ", e);
        }
    }

    /**
     * Reads key from the JSON string stored under value.tripartitleAccount in initConfigResponse;
     * each level is a string that is parsed again. A missing level, or no stored config yet, makes
     * a step throw and the catch return null.
     */
    private String getTripartitleAccount(String key) {
        try {
            JSONObject initConfig = JSON.parseObject(AbstractChannelInterfaceImpl.initConfigResponse);
            String value = initConfig.getString("value");
            value = JSON.parseObject(value).getString("tripartitleAccount");
            if (Strings.isNullOrEmpty(value)) {
                return null;
            }
            return JSON.parseObject(value).getString(key);
        } catch (Exception e) {
            LogUtil.e("getTripartitleAccount", e);
            return null;
        }
    }


    //收集设备信息，登录后定时发送 BI 心跳
    private void initMobileSysInfoAndSendBiHeartbeat(final Activity activity) {
        LogUtil.bi("init succ, start bi heart beat");
        // Only the first caller gets past this; every later call returns at once.
        if (!initMobileSysInfoAndSendBiHeartbeat.compareAndSet(false, true)) {
            return;
        }
        // Background thread, so the Activity passed in is kept for the thread's whole life.
        new Thread("biHeartbeat") {
            @Override
            public void run() {
                // Post-decrement test: starting at 10, the body runs for values 10 down to 1, so
                // there are 10 rounds unless paused rounds add more.
                while (maxSendMobileSysInfoTimes-- > 0) {
                    try {
                        // continue still goes through finally, so a paused round waits the full
                        // sleep and then retries without using up the budget.
                        if (pause) {
                            maxSendMobileSysInfoTimes++;
                            continue;
                        }
                        Map<String, String> params = new HashMap<String, String>();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
                        Date now = new Date();
                        long startTime = System.currentTimeMillis();
                        String udid = AccessHttpService.getIMEI();
                        // udid fallback chain: IMEI, then ANDROID_ID, then
                        // AccessHttpService.getUDID(). An empty value or "unknown" at one step
                        // moves on to the next.
                        if (TextUtils.isEmpty(udid) || TextUtils.equals("unknown", udid)) {
                            try {
                                udid = Settings.Secure.getString(activity.getContentResolver(),
                                        Settings.Secure.ANDROID_ID);
                            } catch (Throwable e) {
                                udid = "";
                            }
                        }
                        String phone = "";
                        try {
                            if (TextUtils.isEmpty(udid) || TextUtils.equals("unknown", udid)) {
                                udid =  AccessHttpService.getUDID();
                            }
                            phone = Strings.formatPhoneString(Build.MODEL);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        params.put("udid", udid);
                        params.put("creative", mChannelInfo.getBiChannel());
                        params.put("phone", phone);
                        params.put("ratio", SysUtil.getRatio(activity));
                        params.put("cpuload", "cpu:-1");
                        // Index 0 is reported as the maximum memory and index 1 as the free
                        // memory.
                        String[] mem = SysUtil.getMemoryInfo(activity);
                        String clientVersion = AccessHttpService.getVersionCode(activity);
                        params.put("phoneFreemem", mem[1]);
                        params.put("phoneMaxmem", mem[0]);
                        params.put("phoneFreedisk", SysUtil.getSDCardMemory(activity, 1));
                        params.put("phoneMaxdisk", SysUtil.getSDCardMemory(activity, 0));
                        params.put("eqbeatDate", dateFormat.format(now));
                        params.put("eqbeatTime", timeFormat.format(now));
                        params.put("extra", "system:" + android.os.Build.VERSION.SDK_INT + ",client_version:" + clientVersion + ",imei:" + AccessHttpService.getIMEI() + ",belrevex_udid:" + AccessHttpService.getUDID());
                        LogUtil.d("ttt=" + (System.currentTimeMillis() - startTime));
                        // The static BI maps are refreshed every round, before the login check, so
                        // they are filled even while nothing is being sent.
                        ChannelInfo.BI_DATE = dateFormat.format(now);
                        ChannelInfo.BI_MAP.put("udid", udid);
                        ChannelInfo.BI_MAP.put("equipment", "early");
                        ChannelInfo.BI_MAP.put("system", "android");
                        ChannelInfo.BI_MAP.put("eqDate", ChannelInfo.BI_DATE);
                        ChannelInfo.BI_MAP.put("eqTime", timeFormat.format(now));
                        ChannelInfo.BI_MAP.put("simulator", SysUtil.isEmulatorBYLightSensor(activity) ? "1" : "0");
                        ChannelInfo.BI_MAP.put("creative", mChannelInfo.getBiChannel());
                        ChannelInfo.BI_EXTRA.put("phone_ratio", AccessHttpService.removeSpecialChar(SysUtil.getRatio(activity)));
                        // The one-argument URLEncoder.encode uses the platform default charset.
                        ChannelInfo.BI_EXTRA.put("phone_mem", URLEncoder.encode(AccessHttpService.removeSpecialChar(mem[0])));
                        ChannelInfo.BI_EXTRA.put("phone_avail_mem", URLEncoder.encode(AccessHttpService.removeSpecialChar(mem[1] == null ? "unknown" : mem[1])));
                        ChannelInfo.BI_EXTRA.put("phone_cpu", URLEncoder.encode(AccessHttpService.removeSpecialChar(SysUtil.getCpuInfo())));
                        ChannelInfo.BI_EXTRA.put("phone_maxdisk", URLEncoder.encode(AccessHttpService.removeSpecialChar(SysUtil.getSDCardMemory(activity, 0))));
                        ChannelInfo.BI_EXTRA.put("phone_network", URLEncoder.encode(AccessHttpService.removeSpecialChar(APNUtil.getNetwork(activity))));
                        String appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                        ChannelInfo.BI_EXTRA.put("app_version", appVersion);
                        ChannelInfo.BI_EXTRA.put("udid", udid);
                        ChannelInfo.BI_EXTRA.put("client_version", clientVersion);
                        ChannelInfo.BI_EXTRA.put("phone_type", phone);
                        ChannelInfo.BI_EXTRA.put("imei", TextUtils.isEmpty(AccessHttpService.getIMEI()) ? "unknown" : AccessHttpService.getIMEI());
                        ChannelInfo.BI_EXTRA.put("appsflyer_id", "unknown");
                        ChannelInfo.BI_EXTRA.put("isRoot", "" + SysUtil.isRootSystem());
                        ChannelInfo.BI_EXTRA.put("isEmulator", "" + SysUtil.isEmulatorBYLightSensor(activity));
                        ChannelInfo.BI_EXTRA.put("channel", AbstractChannelInterfaceImpl.buildPackageInfo.getChannelInfo().getChannel());
                        ChannelInfo.BI_EXTRA.put("phone_version", android.os.Build.VERSION.RELEASE);
                        ChannelInfo.BI_EXTRA.put("oppoChannel", "unknown");
                        ChannelInfo.BI_EXTRA.put("oppoAdId", "unknown");
                        ChannelInfo.BI_EXTRA.put("simulateIDFA", "unknown");


                        ChannelInfo.BI_EXTRA.put("oaid", AccessHttpService.getData("oaid"));

                        ChannelInfo.BI_EXTRA.put("gps_adid", "unknown");
                        ChannelInfo.BI_EXTRA.put("app_res_version", "null");
                        ChannelInfo.BI_EXTRA.put("user_level",  "null");
                        ChannelInfo.BI_EXTRA.put("aaid", TextUtils.isEmpty(AccessHttpService.getHeaders().get("aaid")) ? "null" : AccessHttpService.getHeaders().get("aaid"));
                        // Not logged in: the round is spent (no counter restore) and the thread
                        // still sleeps before the next round.
                        if (AbstractChannelInterfaceImpl.userLoginResponse == null) {
                            LogUtil.bi("is not login, do not send");
                            continue;
                        }
                        // The callback is invoked only from sendBIData's catch block, so this log
                        // line appears only when sending threw.
                        sendBIData(activity, "beat", JSON.toJSONString(params), new SendBICallback() {
                            @Override
                            public void onResult(String result) {
                                LogUtil.bi("bi beat error:" + (TextUtils.isEmpty(result) ? "null" : result));
                            }
                        });

                    } catch (Exception e) {
                        LogUtil.w("biHeartbeat occurred an exception", e);
                    } finally {
                        try {
                            // Three minutes between rounds, including after the last one and after
                            // skipped rounds, so 10 rounds span about 30 minutes.
                            Thread.sleep(3 * 60 * 1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }.start();
    }


    /**
     * Sends one BI metric by HTTP POST on the calling thread. The data goes in jsonString, with
     * the current user id and, when set, the role id added. Requires userLoginResponse to be
     * non-null; otherwise the exception path calls the callback.
     */
    @Override
    public void sendBIData(final Context context, final String metric, String requestParams, SendBICallback callback) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            final String date = dateFormat.format(new Date());
            Map<String, String> params = new HashMap<String, String>();
            // A snid of 0 means none is configured. Only a non-zero snid is also stored in
            // ChannelInfo.BI_SNID.
            Integer snid = OldProcessApplicationImpl.getBuildPackageInfo(context).getSnid();
            if (snid != 0) {
                ChannelInfo.BI_SNID = String.valueOf(snid);
                params.put("snid", String.valueOf(snid));
            } else {
                //未配置 snid 时使用默认值
                params.put("snid", "200");
            }

            // gameid defaults to the product id and is replaced by the server-sent biGameId when
            // one is present.
            int productId = AbstractChannelInterfaceImpl.buildPackageInfo.getProductId();
            params.put("gameid", productId + "");
            if (!Strings.isNullOrEmpty(getChannelInfo().getBiGameId())) {
                params.put("gameid", getChannelInfo().getBiGameId());
            }
            // Example: ZONE_ID "" gives clientid "1"; ZONE_ID "7" gives "7".
            if (!"".equals(ZONE_ID)) {
                params.put("clientid", ZONE_ID);
            } else {
                params.put("clientid", "1");
            }
            params.put("ds", date);
            params.put("metric", metric);
            JSONObject json = JSON.parseObject(requestParams);
            // This is where a missing login response throws, handled by the catch below.
            json.put("userid", AbstractChannelInterfaceImpl.userLoginResponse.getUid());
            if (!"".equals(ROLE_ID)) {
                json.put("roleid", ROLE_ID);
            }
            params.put("jsonString", JSON.toJSONString(json, false));
            LogUtil.bi("bi heart request:" + JSON.toJSONString(params, false));
            // The response is only logged; success does not call the callback.
            String res = AccessHttpService.doPost(ChannelInfo.getBiUrl(metric), params);
            LogUtil.bi("bi heart result:" + (TextUtils.isEmpty(res) ? "null" : res));
            LogUtil.bi("--------------------------------------------------------------------------------");

        } catch (Exception e) {
            LogUtil.bi(e.getMessage(), e);
            // callback must be non-null, because it is the only way a failure is reported.
            callback.onResult("Exception: " + e.getMessage());
        }
    }

    /**
     * Joins entries as key=value pairs separated by "&", without encoding them. Order follows the
     * map's iteration order. Example: {a=1, b=2} may give "a=1&b=2".
     */
    private String toQueryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
            sb.append("&");
        }
        // Removes the trailing "&". An empty map gives "".
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Refreshes the last agreement and web-view dialogs so they redraw after a rotation or other
     * configuration change.
     */
    @Override
    public void onConfigurationChanged(Context context, Configuration newConfig) {
        super.onConfigurationChanged(context, newConfig);

        if (agreementDialogBuilder != null) {
            agreementDialogBuilder.refresh();
        }

        if (webViewDialogBuilder != null) {
            webViewDialogBuilder.refresh();
        }
    }

    /**
     * Builds and shows the agreement dialog. Agreeing runs onAgreementListener; declining closes
     * tracked activities, goes to the home screen and kills the process.
     */
    private static void showAgreementDialog(final Context context,
                                            final String privacyUrl,
                                            final String userAgreementUrl,
                                            final OnAgreementListener onAgreementListener){
        SpannableStringBuilder message = new SpannableStringBuilder();
        message.append("在您使用我们的服务前，请您务必审慎阅读、充分理解《用户协议》和《隐私政策》各条款。同时，您应当特别注意前述协议中免除或者减轻责任的条款、对您权利进行限制的条款、争议解决和司法管辖的条款。如您已经详细阅读并接受前述协议，请点击“同意”开始使用我们的服务。如您拒绝，将无法进入游戏。");

        // Offsets 24 to 30 (end exclusive) cover 《用户协议》 in the text above; editing the text means
        // recalculating these spans.
        message.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                LogUtil.i("点击了用户协议");
                if (SysUtil.isFastDoubleClick()) {
                    return;
                }
                showWebViewDialog(context, "《用户协议》", userAgreementUrl);
            }
        }, 24, 30, 0);

        // Offsets 31 to 37 cover 《隐私政策》.
        message.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                LogUtil.i("点击了隐私协议");
                if (SysUtil.isFastDoubleClick()) {
                    return;
                }
                showWebViewDialog(context, "《隐私政策》", privacyUrl);
            }
        }, 31, 37, 0);

        // Stored statically so onConfigurationChanged can refresh this dialog.
        agreementDialogBuilder = new AgreementDialog.Builder(context);
        agreementDialogBuilder.setMessage(message);
        agreementDialogBuilder.setTitle("用户协议和隐私政策");
        // Dismisses first, then continues init through the listener.
        agreementDialogBuilder.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onAgreementListener.agree();
            }
        });

        // Declining ends the app: tracked activities are closed, the home screen is launched, then
        // the process is killed.
        agreementDialogBuilder.setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                ActivityManager activityManager = ActivityManager.getActivityManager();
                if (activityManager != null) {
                    activityManager.exit();
                }
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);

                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        agreementDialogBuilder.create();
    }

    /**
     * Opens a URL in a web-view dialog and keeps its builder for onConfigurationChanged.
     */
    private static void showWebViewDialog(Context context, String title, String url) {
        webViewDialogBuilder = new WebViewDialog.Builder(context);
        webViewDialogBuilder.setMessage(url);
        webViewDialogBuilder.setTitle(title);
        webViewDialogBuilder.create();
    }

    /**
     * agree() is called once the positive button has dismissed the agreement dialog.
     */
    public interface OnAgreementListener {
        void agree();
    }
}
