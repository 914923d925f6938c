/*
 * Wraps a game's LoginCallback: failures and logouts pass straight through, and Belrevex login
 * responses are checked before success is reported. onLoginSuccess stores the uid and reads the
 * adult flag only when logininfo is present and the SDK's real-name type is 0. Every Belrevex path
 * ends in the wrapped onLoginSuccess, and any other response type becomes a failure. The same
 * object is also the callback of a main-looper handler that runs a countdown, sends a BI event
 * when it ends and opens the real-name screen. The handler skips all of this once the SDK's
 * current response is adult.
 */
package com.belrevex.sdk.callback;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.callback.LoginCallback;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.belrevex.sdk.channel.Constants;
import com.belrevex.sdk.fragment.SdkRealNameAuthFragment;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;
import com.belrevex.sdk.utils.RealNameUtil;

public class CheckAdultLoginCallBack implements LoginCallback, Handler.Callback {

    private LoginCallback loginCallback;
    private Activity activity;
    /**
     * Built on the activity's main looper, so the constructor needs a non-null activity.
     */
    private final Handler handler;
    private Long uid;
    /**
     * Countdown step: 5 × 60 × 1000 = 300000 ms.
     */
    private long sumTime = 5 * 60 * 1000;//倒计时的毫秒
    private AlertDialog alertDialog;

    public CheckAdultLoginCallBack(LoginCallback loginCallback, Activity activity) {
        this.loginCallback = loginCallback;
        this.activity = activity;
        handler = new Handler(activity.getMainLooper(), this);
    }

    @Override
    public void onLoginFailed(String error) {
        if (loginCallback != null) {
            loginCallback.onLoginFailed(error);
        }
    }

    @Override
    public void onLoginSuccess(UserLoginResponse loginResponse) {
        // Non-Belrevex responses are reported as failed logins.
        if (loginResponse instanceof BelrevexUserLoginResponse) {
            // The uid is kept for the BI event sent when the countdown ends.
            uid = loginResponse.getUid();
            Object loginInfo = loginResponse.getExtendInfo().get("logininfo");
            // Without logininfo in the extend info, the adult check is skipped.
            if (loginInfo == null) {
                loginCallback.onLoginSuccess(loginResponse);
                return;
            }
            //实名认证类型为0时检查是否成年
            if (HLAccountSDK.instance != null && HLAccountSDK.instance.channelInfo != null
                    && HLAccountSDK.instance.channelInfo.getShowRealNameAuthType() == 0) {
                if (((BelrevexUserLoginResponse) loginResponse).isAdult()) {
                    loginCallback.onLoginSuccess(loginResponse);
                } else {
                    limitLogin(loginResponse);
                }
            } else {
                loginCallback.onLoginSuccess(loginResponse);
            }
        } else {
            onLoginFailed("登录数据异常");
        }
    }

    /**
     * Forwards the response as a success, the same as the adult branch.
     */
    private void limitLogin(UserLoginResponse loginResponse) {
        loginCallback.onLoginSuccess(loginResponse);
    }

    @Override
    public void onLogout(Object... params) {
        if (loginCallback != null) {
            loginCallback.onLogout(params);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Once the current SDK response is adult, every message is consumed with no action, which
        // also ends a running countdown.
        if (HLAccountSDK.instance != null && HLAccountSDK.instance.response != null
                && HLAccountSDK.instance.response.isAdult()) {
            return true;
        }
        if (msg.what == 1) {
            // arg1 is the remaining time in ms. For example, 720000 schedules what 1 with 420000
            // after 300000 ms, then 120000 after another 300000, then what 2 after 120000, twelve
            // minutes in total.
            int time = msg.arg1;
            int interval = msg.arg2;
            LogUtil.d("倒计时：" + time);
            if (time <= 0) {
                msg.what = 2;
                handleMessage(msg);
            } else {
                //剩余时间不足一个间隔时直接结束，否则继续倒计时
                if (time < sumTime) {
                    handler.sendMessageDelayed(handler.obtainMessage(2), time);
                } else {
                    long remaining = time - sumTime;
                    handler.sendMessageDelayed(handler.obtainMessage(1, (int) remaining, (int) sumTime), sumTime);
                }
            }
        } else if (msg.what == 2) {
            msg.what = -1;
            handleMessage(msg);

            // Falls back to the current game activity when none was given; without one, the BI
            // event is not sent.
            if (activity == null) {
                activity = HLAccountSDK.getGameActivity();
            }
            if (activity != null) {
                String error = "未成年22点限制游戏";
                RealNameUtil.sendRealNameBi(activity, uid, "age_logout", error, "99");
            }
        } else if (msg.what == 4) {
            Bundle bundle = new Bundle();
            // Opens the real-name screen with type 1 and registers a callback. Success is only
            // logged; a fail message of "return_login" forwards onLogout to the wrapped callback
            // and then logs out through FastSdk.
            bundle.putInt(Constants.OPEN_REAL_NAME_TYPE, 1);
            BaseContentActivity.start(HLAccountSDK.getGameActivity(), BaseContentActivity.Type_RealNameAuth, bundle);
            SdkRealNameAuthFragment.setCallBack(new RealNameCallBack() {
                @Override
                public void onSuccess(boolean isAuthentication, boolean isAdult, int identityCardType, Integer age, String identityCard, String username) {
                    LogUtil.d("realName:isAuthentication=" + isAuthentication + ",adult:" + isAdult
                            + ",identityCardType:" + identityCardType
                            + ",integer:" + age + ",identityCard:" + identityCard + ",name:" + username);
                }

                @Override
                public void onFail(String msg) {
                    if ("return_login".equals(msg)) {
                        try {
                            //注销
                            onLogout("");
                            FastSdk.logout(HLAccountSDK.getGameActivity(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        // Returning false lets Handler.handleMessage run as well, which does nothing for a plain
        // Handler.
        return false;
    }
}
