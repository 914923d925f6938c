/*
 * Runs a periodic heartbeat request for logged-in users of the belrevex channels and turns server
 * commands in the replies into blocking dialogs. startBeat reads the channel's beat config into
 * static fields, creates the shared main-looper handler through initBeat and posts START_BEAT.
 * From then on the handler posts BEAT to itself every beatTime milliseconds; each BEAT sends uid,
 * token and channel ids to the open API. A reply with commandType "6" becomes a USER_VALID message
 * that shows a dialog. The dialog buttons post LOGOUT_CMD, EXIT_CMD or BIND_PHONE_CMD back to the
 * same handler, so those actions run on its looper.
 */
package com.belrevex.sdk.beat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.ChannelInfo;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.util.AlertUtil;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.belrevex.sdk.channel.Constants;
import com.belrevex.sdk.model.BELREVEXChannelInfo;

import java.util.HashMap;
import java.util.Map;

public class BeatServiceImpl implements BeatInterface {

    /**
     * Lazily created singleton returned by getInstance.
     */
    private static BeatInterface beatInterface = null;
    /**
     * Shared by every instance and by the static click listeners. It is created once by initBeat
     * and stays null until then, so before that the listeners post nothing.
     */
    private static Handler handler;
    /**
     * The one tracked command dialog. Each dialog case checks isShowing on it, so a second dialog
     * is not stacked on a visible one.
     */
    public static AlertDialog alertDialog;
    /**
     * Relative API path appended to the open API base URL; null when the config is invalid or a
     * parse failed.
     */
    private static String path;
    /**
     * Heartbeat interval in milliseconds. Null means the next BEAT is not scheduled, and stopBeat,
     * logout and exit all end the loop by clearing it.
     */
    private static Long beatTime;
    /**
     * Message codes read by the handler callback; the three dialog listeners post the last three.
     */
    private static final int START_BEAT = 1;
    private static final int BEAT = 2;
    private static final int USER_VALID = 3;
    private static final int LOGOUT_CMD = 5;
    private static final int EXIT_CMD = 6;
    private static final int BIND_PHONE_CMD = 7;
    /**
     * True while a BEAT is queued. START_BEAT checks it so that a second start does not begin a
     * parallel heartbeat chain.
     */
    private static boolean isStart = false;
    /**
     * The dialog button listeners only post a command to the handler, so the work runs on the
     * handler's looper against the game activity of that moment.
     */
    private static View.OnClickListener exit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (handler != null) {
                handler.sendEmptyMessage(EXIT_CMD);
            }
        }
    };

    private static View.OnClickListener logout = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (handler != null) {
                handler.sendEmptyMessage(LOGOUT_CMD);
            }
        }
    };

    private static View.OnClickListener bindPhone = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (handler != null) {
                handler.sendEmptyMessage(BIND_PHONE_CMD);
            }

        }
    };


    /**
     * Returns one shared instance, creating it on the first call.
     */
    public static BeatInterface getInstance() {
        if (beatInterface == null) {
            beatInterface = new BeatServiceImpl();
        }
        return beatInterface;
    }

    /**
     * Creates the handler once, on the first context's looper; every case below acts on the game
     * activity of the time, not on that first context.
     */
    public void initBeat(final Context context) {
        // With a null context the handler is not created, so a later startBeat posts nothing.
        if (context == null) {
            return;
        }
        // Second and later calls keep the first handler; the looper of any later context is not
        // used.
        if (handler != null) {
            return;
        }
        handler = new Handler(context.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Activity context = HLAccountSDK.getGameActivity();
                switch (msg.what) {
                    // START_BEAT is ignored while a BEAT is pending. Otherwise it is rewritten to
                    // BEAT and handled at once in the same call, so the first request goes out
                    // without delay.
                    case START_BEAT:
                        if (!isStart) {
                            //初始化心跳
                            msg.what = BEAT;
                            handleMessage(msg);
                        }
                        break;
                    case USER_VALID:
                        // Text taken from the server reply; it stays empty if obj is not a String.
                        String showMsg = "";
                        if (msg.obj != null && msg.obj instanceof String) {
                            showMsg = (String) msg.obj;
                        }
                        // arg1 carries personType from the reply. A value of -1 offers bind-phone
                        // and return-to-login buttons; any other value offers return-to-login and
                        // exit buttons.
                        if (msg.arg1 == -1) {
                            //需要绑定手机
                            if (alertDialog != null && alertDialog.isShowing()) {
                                LogUtil.e("dialog is showing");
                            } else {
                                alertDialog = AlertUtil.showAlertDialog(context, false, "提示",
                                        bindPhone, "绑定手机", logout, "返回登录", showMsg);
                            }
                        } else {
                            if (alertDialog != null && alertDialog.isShowing()) {
                                LogUtil.e("dialog is showing");
                            } else {
                                alertDialog = AlertUtil.showAlertDialog(context, false, "提示",
                                        logout, "返回登录", exit, "退出游戏", showMsg);
                            }
                        }
                        break;
                    case BEAT:
                        //发送
                        isStart = false;
                        // isStart is cleared first, so if any check here fails the chain simply
                        // stops and a later START_BEAT can restart it. A request needs the build
                        // info and login response held by AbstractChannelInterfaceImpl plus a
                        // non-empty path; if any of these is missing, no next BEAT is scheduled.
                        if ((context instanceof Activity) && AbstractChannelInterfaceImpl.buildPackageInfo != null
                                && AbstractChannelInterfaceImpl.userLoginResponse != null
                                && !TextUtils.isEmpty(path)) {
                            try {
                                String url = AbstractChannelInterfaceImpl.buildPackageInfo.getAccessOpenApiUrl() + path;
                                String uid = AbstractChannelInterfaceImpl.userLoginResponse.getUid() + "";
                                LogUtil.d("sdkBeat url:" + url + ",uid:" + uid);
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("uid", uid);
                                params.put("accessToken", AbstractChannelInterfaceImpl.userLoginResponse.getAccessToken());
                                params.put("channelUid", AbstractChannelInterfaceImpl.userLoginResponse.getChannelUid());
                                params.put("channel", AbstractChannelInterfaceImpl.userLoginResponse.getChannel());
                                ChannelInfo channelInfo = AbstractChannelInterfaceImpl.buildPackageInfo.getChannelInfo();
                                params.put("productId", channelInfo.getProductId() + "");
                                params.put("channelId", channelInfo.getId() + "");
                                // The reply is handled in getMsg. Only whether reason parses as a
                                // JSON object is checked; errorCode is not looked at.
                                new HttpTask(context, new AsyncHttpResponse() {
                                    @Override
                                    public void getMsg(int errorCode, String reason) {
                                        LogUtil.d("sdkBeat msg:" + reason);
                                        try {
                                            if (JSON.isValidObject(reason)) {
                                                JSONObject json = JSON.parseObject(reason);
                                                if (json != null && json.containsKey("value")) {
                                                    JSONObject value = json.getJSONObject("value");
                                                    if (value.containsKey("commandType")) {
                                                        // A dialog follows only from a reply shaped like
                                                        // {"value":{"commandType":"6","data":{"message":"...","personType":-1}}}.
                                                        String cmd = value.getString("commandType");
                                                        JSONObject data = value.getJSONObject("data");
                                                        String message = data.getString("message");
                                                        // personType defaults to 1 when absent, which
                                                        // selects the return-to-login and exit dialog.
                                                        int personType = 1;
                                                        if (data.containsKey("personType")) {
                                                            personType = data.getInteger("personType");
                                                        }
                                                        int cmdType = -1;
                                                        // "6" maps to cmdType 3, the only value that posts
                                                        // USER_VALID. "0", "1" and "2" map to values that
                                                        // trigger nothing, and any other code stays -1.
                                                        switch (cmd) {
                                                            case "1":
                                                                cmdType = 1;
                                                                break;
                                                            case "2":
                                                                cmdType = 2;
                                                                break;
                                                            case "0":
                                                                cmdType = 0;
                                                                break;
                                                            case "6":
                                                                cmdType = 3;
                                                                break;
                                                        }
                                                        if (cmdType == 3) {
                                                            Message userValidMessage = new Message();
                                                            userValidMessage.what = USER_VALID;
                                                            userValidMessage.obj = message;
                                                            userValidMessage.arg1 = personType;
                                                            // Posting through the handler moves the dialog work
                                                            // onto the handler's looper, whatever thread runs
                                                            // getMsg.
                                                            handler.sendMessage(userValidMessage);
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            // A missing value field, such as an absent data
                                            // object, ends here and the reply is dropped. The
                                            // heartbeat goes on because rescheduling happens
                                            // outside this callback.
                                            LogUtil.e("心跳请求异常", e);
                                        }

                                    }
                                }).setUrl(url).setParams(params).setShowProgressDialog(false).executeOnHttpTaskExecutor();
                            } catch (Exception e) {
                                // A failure while building or starting the request is only logged;
                                // the scheduling below still runs.
                                LogUtil.e("sdkBeat err", e);
                            }
                            //发送失败，不影响其他，继续心跳
                            if (beatTime != null && handler != null) {
                                LogUtil.d("心跳:" + String.valueOf(beatTime));
                                if (beatTime == null) {
                                    LogUtil.d("stop beat http!");
                                }
                                // Schedules the next BEAT beatTime ms later; for example, a config
                                // beatTime of 30 gives 30000 ms. isStart then marks the queued
                                // message. Once stopBeat has cleared beatTime this step is skipped
                                // and the loop ends after the current request.
                                handler.sendEmptyMessageDelayed(BEAT, beatTime);
                                isStart = true;
                            }
                        }
                        break;
                    case LOGOUT_CMD:
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        //取消待发送的心跳
                        if (handler != null) {
                            handler.removeMessages(START_BEAT);
                            handler.removeMessages(BEAT);
                        }
                        // The queued START_BEAT and BEAT are removed and isStart is cleared, so a
                        // later startBeat can begin a new chain. Logout errors are only printed.
                        try {
                            isStart = false;
                            HLAccountSDK.logout(context, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        // With beatTime cleared, nothing reschedules until startBeat reads the
                        // config again.
                        beatTime = null;
                        break;
                    case EXIT_CMD:
                        // Clears beatTime, moves the task back, finishes the game activity, opens
                        // the home screen and then kills the current process.
                        beatTime = null;
                        context.moveTaskToBack(true);
                        context.finish();
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        break;
                    case BIND_PHONE_CMD:
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        Bundle bundle = new Bundle();
                        // The dialog is dismissed first, then the bind screen opens with
                        // Constants.BIND_PHONE_NO_CLOSE under OPEN_BIND_PHONE_TYPE.
                        bundle.putInt(Constants.OPEN_BIND_PHONE_TYPE, Constants.BIND_PHONE_NO_CLOSE);
                        BaseContentActivity.start(context, BaseContentActivity.Type_Bind, bundle);
                        break;
                }
                // Every message is reported as handled, so Handler.handleMessage never runs.
                return true;
            }
        });
    }

    @Override
    public void startBeat(Context context, UserLoginResponse loginResponse, BELREVEXChannelInfo channelInfo) {
        // The handler is created first, because the post at the end of this method needs it.
        initBeat(context);
        try {
            String channel = loginResponse.getChannel();
            String beat = channelInfo.getBeat();
            // The config must be valid JSON and the login response must name a channel. Otherwise
            // nothing starts, and any earlier beatTime and path are left as they were.
            if (!JSON.isValid(beat) || Strings.isNullOrEmpty(channel)) {
                return;
            }
            if (!(loginResponse.getChannel().equals("belrevex") || channel.equals("belrevex_mi"))) {
                //只处理hoolai渠道，忽略其他
                return;
            }
            JSONObject json = JSONObject.parseObject(beat);
            if (json != null) {
                String run = json.getString("run");
                // Only run equal to the string "true" loads new values. Otherwise beatTime and
                // path keep whatever an earlier call stored, and the check below can still post
                // START_BEAT with them.
                if ("true".equals(run)) {
                    beatTime = json.getLong("beatTime");
                    path = json.getString("path");
                    // Intervals under 10 are rejected. The value is in seconds and is turned into
                    // milliseconds below: 15 becomes 15000, while 9 clears both fields.
                    if (beatTime == null || beatTime < 10 || TextUtils.isEmpty(path)) {
                        //配置无效，不开启心跳
                        beatTime = null;
                        path = null;
                        return;
                    }
                    beatTime = beatTime * 1000;
                }
            }
            if (handler != null && beatTime != null && !TextUtils.isEmpty(path)) {
                handler.sendEmptyMessage(START_BEAT);
            }
        } catch (Exception e) {
            // Any failure, including a null loginResponse or channelInfo, clears both fields so
            // that no heartbeat starts.
            LogUtil.e("sdkBeat getUrl", e);
            beatTime = null;
            path = null;
        }
    }

    @Override
    public void stopBeat() {
        // Only the interval is cleared. A queued BEAT still fires and sends its request, then
        // finds beatTime null and does not reschedule, leaving isStart false.
        beatTime = null;
        LogUtil.d("stop beat!");
    }
}
