/*
 * Checks the activation status carried under the "active" key of the login response's extendInfo
 * and decides whether login may continue. It first sends a tracking event through RealNameUtil. A
 * non-string value or the string "active" passes with process(0, true). "unActive" opens the
 * activation screen and leaves the callback with SdkAuthorizationCodeFragment to answer later. Any
 * other string shows a matching toast when the code is known, clears the stored login type and
 * answers process(1, false, "return_login").
 */
package com.belrevex.sdk.utils;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.callback.CommonCallback;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.belrevex.sdk.fragment.SdkAuthorizationCodeFragment;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;

public class AuthorCodeUtil {

    public final static String noBetaVersion = "noBetaVersion";
    public final static String platformNotEqual = "platformNotEqual";
    public final static String betaTimeEarly = "betaTimeNotUp";
    public final static String betaTimeLater = "betaTimeExpired";


    public static void checkAuthor(Activity activity, BelrevexUserLoginResponse belrevexUserLoginResponse, final CommonCallback callback) {
        // A missing key gives null, which fails the instanceof test below, so the user passes the
        // check.
        Object code = belrevexUserLoginResponse.getExtendInfo().get("active");
        RealNameUtil.sendRealNameBi(activity, belrevexUserLoginResponse.getUid(), "start_activation", "弹窗激活码：" + code, "90");

        if (code instanceof String && !"active".equals(code)) {
            if ("unActive".equals(code)) {

                Bundle paramData = new Bundle();
                paramData.putInt("openRealNameType", 1);
                paramData.putString("openRealNameData", JSON.toJSONString(belrevexUserLoginResponse));
                // Opens BaseContentActivity from the game activity with the serialized response.
                // The callback is not called here; it is registered with the fragment instead,
                // which answers later.
                BaseContentActivity.start(HLAccountSDK.getGameActivity(), 4, paramData);
                SdkAuthorizationCodeFragment.setCallBack(callback);

                return;

            } else {
                // An unrecognized code leaves msgId at 0, so no toast appears, but login is still
                // rejected.
                int msgId = 0;
                if (platformNotEqual.equals(code)) {
                    msgId = R.string.hl_sdk_authorization_err_type;
                } else if (betaTimeLater.equals(code)) {
                    msgId = R.string.hl_sdk_authorization_err_time_later;
                } else if (betaTimeEarly.equals(code)) {
                    msgId = R.string.hl_sdk_authorization_err_time_early;
                } else if (noBetaVersion.equals(code)) {
                    msgId = R.string.hl_sdk_authorization_err_config;
                }

                if (msgId != 0) {
                    Toast.makeText(HLAccountSDK.getGameActivity(), msgId, Toast.LENGTH_SHORT).show();
                }

                // 激活码校验未通过，清除登录类型
                AccountManager.clearLoginType();

                if (callback != null) {
                    callback.process(1, false, "return_login");
                }

                return;
            }
        }

        if (callback != null){
            callback.process(0, true);
        }
    }
}
