package com.belrevex.sdk.fragment;

import android.content.Context;
import android.widget.Toast;

import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.service.WxLoginService;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 微信登录
 */
public class WxLoginFragment {

    // 微信APPID
    private String mAppid = HLAccountSDK.instance.channelInfo.getWx_appId();

    /**
     * Created lazily by either login or isWxAppNotInstalled and then reused for the lifetime of the
     * singleton.
     */
    private IWXAPI wxApi;

    private static WxLoginFragment wxLoginFragment;

    private WeakReference<Context> mContext = new WeakReference<>(null);

    /**
     * Lazy singleton without synchronization, so it is meant for main-thread use only. The app id
     * is read from channelInfo when the instance is first built.
     */
    public static WxLoginFragment getInstance() {
        if (wxLoginFragment == null) {
            wxLoginFragment = new WxLoginFragment();
        }
        return wxLoginFragment;
    }

    /**
     * 登录微信方法
     */
    public void login(Context context) {
        // The context is kept so that wxLogin can later pass it to WxLoginService; held weakly so a
        // finished activity can be collected.
        mContext = new WeakReference<>(context);
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, mAppid, true);
        }

        wxApi.registerApp(mAppid);

        if (!wxApi.isWXAppInstalled()) {
            //未安装微信客户端
            Toast.makeText(context, "您还未安装微信客户端！", Toast.LENGTH_SHORT).show();
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "app_wechat";
            wxApi.sendReq(req);
        }

    }

    /**
     * 微信登陆
     * @param code
     */
    public void wxLogin(String code){
        // Only the auth code is passed, as sessionId; openId and nickName are sent as empty
        // strings.
        Map<String, Object> data = new HashMap<>();
        data.put("sessionId",code);
        data.put("openId","");
        data.put("nickName","");
        WxLoginService.login(mContext.get(),data);
    };

    /**
     * 获取微信客户端是否未安装
     * @param context
     * @return true:未安装微信客户端
     */
    public Boolean isWxAppNotInstalled(Context context){
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, mAppid, true);
        }
        return !wxApi.isWXAppInstalled();
    }
}
