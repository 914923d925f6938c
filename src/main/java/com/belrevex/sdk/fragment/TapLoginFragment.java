/*
 * Singleton wrapper around the TapTap login SDK, not an Android fragment. login and taptapLogout
 * each call init first, which initializes TapLoginHelper with the channel's client id and
 * registers a result callback. On success the access token is serialized to JSON and handed to
 * TapLoginService.login. A cancellation is only logged, while an error is both logged and shown in
 * a toast.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.service.TapLoginService;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;

import java.util.HashMap;
import java.util.Map;

public class TapLoginFragment {
    private static TapLoginFragment taploginFragment = null;
    /**
     * Read when the singleton is created, so HLAccountSDK.instance.channelInfo must be loaded
     * before the first getInstance call.
     */
    private String mClientId = HLAccountSDK.instance.channelInfo.getTap_clientId();

    public static TapLoginFragment getInstance() {
        if (taploginFragment == null) {
            taploginFragment = new TapLoginFragment();
        }
        return taploginFragment;
    }
    public void taptapLogout(Context context){
        init(context);
        TapLoginHelper.logout();
    }
    public void init(final Context context){
        LogUtil.d("tap clientId:" + mClientId);
        TapLoginHelper.init(context,mClientId);

        TapLoginHelper.TapLoginResultCallback loginCallback = new TapLoginHelper.TapLoginResultCallback() {
            @Override
            public void onLoginSuccess(AccessToken accessToken) {
                // The whole token object goes to the server as a single JSON string under the
                // accessToken key.
                String accessTokenJson = JSON.toJSONString(accessToken);
                LogUtil.d("TapTap authorization succeed");

                Profile profile = TapLoginHelper.getCurrentProfile();
                profile.getOpenid();
                profile.getName();

                Map<String,String> params =new HashMap<String, String>();
                params.put("accessToken",accessTokenJson);
                TapLoginService.login(context,params);
            }

            @Override
            public void onLoginCancel() {
                LogUtil.e("TapTap authorization cancelled");
            }

            @Override
            public void onLoginError(AccountGlobalError accountGlobalError) {
                String errorMsg = "TapTap authorization failed. cause: " + accountGlobalError.getMessage();
                LogUtil.e(errorMsg);
                BelrevexToast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
            }
        };
        // Each init call registers a newly created callback object.
        TapLoginHelper.registerLoginCallback(loginCallback);
    }
    public void login(Context context){
        init(context);
        // context must be an Activity, or the cast throws; only the public_profile scope is
        // requested.
        TapLoginHelper.startTapLogin((Activity) context, "public_profile");
    }
}
