/*
 * Signs a user in through the server's channel-login endpoint after WeChat has supplied the user's
 * data, turning that data map into request parameters and the reply into a saved account. login
 * posts the parameters asynchronously. The reply callback parses the login response, packs the
 * channel tokens and openId into the account's extend info, and hands everything to the
 * quick-register login handler. When parsing or handling throws, the error body decides between a
 * prompt dialog and a toast followed by a new WeChat login attempt. The context must be an
 * Activity, because it is cast for the HTTP task, the dialog and finishing.
 */
package com.belrevex.sdk.service;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.ChannelInfo;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.fragment.QuickRegisterFragment;
import com.belrevex.sdk.fragment.WxLoginFragment;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.DialogUtils;
import com.belrevex.sdk.utils.LoginTypeConstants;

import java.util.HashMap;
import java.util.Map;

public class WxLoginService {

    /**
     * Computed once when the class loads, so the SDK's build package info must already be set
     * before this class is first used; request paths are appended after the trailing slash.
     */
    static final String WX_URL = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl() + "/";

    /**
     * data must carry sessionId and openId, and nickName is optional; the outcome arrives only
     * through the HttpTask callback, never as a return value.
     */
    public static void login(final Context context, final Map<String, Object> data) {

        Map<String, String> params = new HashMap<String, String>();
        ChannelInfo channelInfo = HLAccountSDK.instance.buildPackageInfo.getChannelInfo();
        // Concatenating with an empty string turns whatever getId returns into its text form.
        String channelId = "" + channelInfo.getId();
        params.put("channelId", channelId);
        // String.valueOf means a missing sessionId is sent as the text "null" rather than leaving
        // the key out.
        params.put("sessionId", String.valueOf(data.get("sessionId")));
        // The cast requires openId to be a String; when it is absent the value is null.
        params.put("channelUid", (String) data.get("openId"));

        String wxChannel = HLAccountSDK.instance.channelInfo.getWx_Channel();
        // Falls back to "WEIXIN" when no WeChat channel is configured.
        wxChannel = Strings.isNullOrEmpty(wxChannel) ? "WEIXIN" : wxChannel;
        params.put("channel", wxChannel);
        String nickName = (String) data.get("nickName");
        // The nickName key is always sent, as an empty string when the data has none.
        if (!Strings.isNullOrEmpty(nickName)) {
            params.put("nickName", nickName);
        } else {
            params.put("nickName", "");
        }
        LogUtil.d("Wx login:" + params.toString());
        new HttpTask((Activity) context, new AsyncHttpResponse() {
            @Override
            public void getMsg(int status, String msg) {
                LogUtil.e("hoolai回调 " + "登录回调,Code:" + status);
                try {
                    // The login payload sits under the reply's "value" key; a reply without it
                    // leaves the response null and the next line throws, and a non-JSON body
                    // throws here, so both cases end in the catch block.
                    BelrevexUserLoginResponse userLoginResponse = JSON.parseObject(msg).getObject("value", BelrevexUserLoginResponse.class);
                    Map<String, Object> extendInfo = userLoginResponse.getExtendInfo();
                    String channelToken = (String) extendInfo.get("channelToken");
                    String refreshToken = (String) extendInfo.get("refreshToken");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("channelToken", channelToken);
                    jsonObject.put("refreshToken", refreshToken);
                    String openId;
                    // logininfo is itself a JSON string whose channelUid becomes the stored
                    // openId; openId is left out when channelUid is absent, and a non-String
                    // logininfo makes the cast throw into the catch block.
                    Object logininfo = extendInfo.get("logininfo");
                    if (logininfo != null) {
                        openId = JSONObject.parseObject((String) logininfo).getString("channelUid");
                        if (openId != null) {
                            jsonObject.put("openId", openId);
                        }
                    }

                    // The account keeps only the server's nickname, a blank password and the token
                    // JSON built above.
                    AccountManager.AccountInfo accountInfo = new AccountManager.AccountInfo();
                    accountInfo.setAccount(userLoginResponse.getNickName());
                    accountInfo.setExtendInfo(jsonObject.toString());
                    accountInfo.setPassword("");


                    // onUserLoginResponse gets the raw reply and decides the outcome; on false the
                    // SDK is told the login failed and the hosting Activity is closed unless it is
                    // already finishing.
                    boolean success = QuickRegisterFragment.onUserLoginResponse((Activity) context, msg, accountInfo, LoginTypeConstants.wx, null);
                    if (!success) {
                        HLAccountSDK.onLoginFinish(false, userLoginResponse, accountInfo.getAccount(), accountInfo.getLoginType(), false, null);
                        if (context != null && !((Activity) context).isFinishing()) {
                            ((Activity) context).finish();
                        }
                    }

                } catch (Exception e) {
                    // A body that is not JSON at all (a failed request) reports a network error.
                    JSONObject json = JSON.isValidObject(msg) ? JSON.parseObject(msg) : new JSONObject();
                    // code is null when the body has no code or is not JSON, and that never
                    // matches the check below.
                    String code = json.getString("code");
                    // The server's desc is preferred; without it the generic network error text is
                    // shown.
                    String errorMsg = json.containsKey("desc") ? json.getString("desc") : context.getString(R.string.hl_net_work_error);
                    LogUtil.d("wxLogin 登录异常:" + e.getMessage() + "\n response:" + msg);
                    // This code only shows a dialog and returns, so no toast and no new login
                    // attempt follow.
                    if (TextUtils.equals(code, "TIMES_NOT_ALLOW_LOGIN")) {
                        DialogUtils.showPrompt((Activity) context, context.getResources().getText(R.string.hl_account_anti).toString(), "确定");
                        return;
                    }
                    BelrevexToast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                    // Any other failure starts the WeChat login flow again after the toast.
                    WxLoginFragment.getInstance().login(context);
                }
            }
        }).setUrl(WX_URL + "login/loginByChannel.hl").setParams(params).executeOnHttpTaskExecutor();
    }


}
