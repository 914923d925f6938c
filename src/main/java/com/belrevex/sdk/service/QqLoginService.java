/*
 * Logs in with a QQ token by posting it to the access server's loginByChannel endpoint. An
 * AccountInfo is built from the nickname and pass-through data before the request is sent. The
 * response body goes to QuickRegisterFragment.onUserLoginResponse. When that shows no input popup,
 * login is reported finished through HLAccountSDK.onLoginFinish and the Activity is closed.
 * Exceptions from that path are turned into either an anti-addiction prompt or a toast of the
 * server's desc field.
 */
package com.belrevex.sdk.service;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.ChannelInfo;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.fragment.QuickRegisterFragment;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.DialogUtils;
import com.belrevex.sdk.utils.LoginTypeConstants;

import java.util.HashMap;
import java.util.Map;

public class QqLoginService {

    /**
     * Computed once at class load with a trailing slash, which the relative path at the request
     * call relies on.
     */
    static final String QQ_URL = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl() + "/";

    public static void login(final Context context, Map<String, Object> params)
    {
        HttpTask task;
        Map<String, String> httpTaskParams = new HashMap<String, String>();
        ChannelInfo info = HLAccountSDK.instance.buildPackageInfo.getChannelInfo();
        final String channelId = "" + info.getId();
        httpTaskParams.put("channelId", channelId);
        // String.valueOf turns a missing token or openId into the text "null" rather than dropping
        // the parameter.
        httpTaskParams.put("sessionId", String.valueOf(params.get("token")));
        httpTaskParams.put("channelUid", String.valueOf(params.get("openId")));
        String channel = HLAccountSDK.instance.channelInfo.getQq_Channel();
       // Uses "qq" when no QQ channel is configured.
       channel = Strings.isNullOrEmpty(channel) ? "qq" : channel;
        httpTaskParams.put("channel", channel);
        // A plain cast, so a missing nickname stays null here, unlike the token and openId above.
        final String account = (String)params.get("nickname");
        final String extendInfo = (String)params.get("extendInfo");
        httpTaskParams.put("nickName", account);
        final AccountManager.AccountInfo accountInfo = new AccountManager.AccountInfo();
        accountInfo.setAccount(account);
        // 透传字段
        accountInfo.setExtendInfo(extendInfo);
        // Third-party logins carry no password, so an empty one is stored.
        accountInfo.setPassword("");
        // This login type matches the type passed to onUserLoginResponse below.
        accountInfo.setLoginType(LoginTypeConstants.qq);
        task = new HttpTask((Activity)context, new AsyncHttpResponse() {
            @Override
            public void getMsg(int status, String msg) {
                LogUtil.d("hoolai回调 登录回调,Code:" + status);
                try {
                    // The status is only logged, and every body goes to onUserLoginResponse,
                    // including bodies from failed requests.
                    boolean inputPopShown = QuickRegisterFragment.onUserLoginResponse((Activity) context, msg, accountInfo, LoginTypeConstants.qq, null);
                    if (!inputPopShown) {
                        // Reports completion with an empty response object and both flags false,
                        // then closes the hosting Activity unless it is already finishing.
                        HLAccountSDK.onLoginFinish(false, new BelrevexUserLoginResponse(), accountInfo.getAccount(), accountInfo.getLoginType(), false, null);
                        if (null != context && !((Activity) context).isFinishing()) {
                            ((Activity) context).finish();
                        }
                    }
                } catch (Exception e) {
                    // Assumes the body is JSON with code and desc fields. The body is parsed
                    // twice, once for each field.
                    String code  = JSON.parseObject(msg).getString("code");
                    String tip = JSON.parseObject(msg).getString("desc");
                    LogUtil.d("tryLogin 登录异常:" + e.getMessage() + "\n response:" + msg);
                    // TIMES_NOT_ALLOW_LOGIN shows a modal prompt with the anti-addiction text. Any
                    // other code only toasts desc.
                    if (TextUtils.equals(code,"TIMES_NOT_ALLOW_LOGIN")){
                        DialogUtils.showPrompt((Activity) context,context.getResources().getText
                                (R.string.hl_account_anti).toString(), "确定");
                    }else{
                        BelrevexToast.makeText(context,tip,Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // Unlike the BelrevexService calls, no signed headers or progress-dialog setting are
        // applied.
        task.setUrl(QQ_URL +  "login/loginByChannel.hl").setParams(httpTaskParams).executeOnHttpTaskExecutor();

    }

}
