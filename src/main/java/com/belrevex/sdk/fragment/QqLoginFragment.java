/*
 * Runs QQ login through the Tencent SDK and passes the result to this SDK's own server login.
 * login creates the Tencent client on demand and opens QQ authorization; if a session is still
 * valid, it logs out and tries again. loginListener gets the result either directly or through
 * onActivityResult. It stores the token and openid on the client, then updateInfo fetches the
 * profile nickname and calls QqLoginService.login. A failed or cancelled profile fetch sends the
 * game activity to the phone register/login screen. getInstance keeps one shared instance in a
 * static field.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.belrevex.sdk.service.QqLoginService;
import com.tencent.connect.UserInfo;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ登录
 */
public class QqLoginFragment extends BaseFragment {

    /**
     * Filled on the first getInstance call and reused after that, so the Tencent client and the
     * last nickname carry over between logins.
     */
    private static QqLoginFragment qqLoginFragment = null;
    /**
     * Null until initTencent runs, either from login or from QqlogOut.
     */
    private Tencent mTencent;
    /**
     * Keeps the value from an earlier profile fetch when a later response has no nickname field.
     */
    private String nickName = "";
    private WeakReference<Context> mContext = new WeakReference<>(null);


    /**
     * Reads access_token, expires_in and openid from the login response. The client is updated
     * only when all three are non-empty. A missing key makes getString throw, and the empty catch
     * leaves the client unchanged.
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 回调
     */
    DefaultUiListener loginListener = new DefaultUiListener() {
        @Override
        public void onComplete(Object response) {
            super.onComplete(response);
            //登录成功把TOKEN或者ID缓存起来
            initOpenidAndToken((JSONObject) response);
            // updateInfo does nothing unless the client reports a valid session, so a login
            // response that lacks any of the three fields ends the flow here.
            updateInfo();
        }
    };

    /**
     * Returns the single shared instance, creating it on the first call.
     */
    public static QqLoginFragment getInstance() {
        if (qqLoginFragment == null) {
            qqLoginFragment = new QqLoginFragment();
        }
        return qqLoginFragment;
    }

    /**
     * QQ初始化登录
     */
    public void login(Context context) {
        LogUtil.d("登录调用了context:" + context);
        if (context == null) {
            LogUtil.e("Context为null");
            return;
        }
        // Kept for updateInfo, which runs later from the SDK callbacks and needs the context of
        // the last login call; held weakly so a finished activity can be collected.
        mContext = new WeakReference<>(context);
        // The client is created once, on the first login, using the context of that call.
        if (mTencent == null) {
            initTencent(context);
        }
        // With a valid session, the else branch logs out and calls login again, so the stored
        // session is dropped before a new authorization.
        if (!mTencent.isSessionValid()) {
            final HashMap<String, Object> params = new HashMap<>();
            //横竖屏设置
            if (((Activity) context).getRequestedOrientation() ==
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ){
                // login needs an Activity context; the casts here and in mTencent.login throw
                // ClassCastException for any other kind. Only the sensor-landscape request sets
                // the restore-landscape flag.
                params.put(Constants.KEY_RESTORE_LANDSCAPE, true);
            }
            params.put(Constants.KEY_SCOPE, "all");
            params.put(Constants.KEY_QRCODE, false);
            mTencent.login((Activity) context, loginListener, params);
        } else {
            //手动重登，退出登录后，再重登一次
            QqlogOut(context);
            login(context);
        }
    }

    private void initTencent(Context context) {
        // 渠道配置中的QQ APPid
        String mAppid = HLAccountSDK.instance.channelInfo.getQq_AppId();
        String packageName = context.getApplicationContext().getPackageName();
        String mPackageFileProvider = packageName + ".fileprovider";//执行清单文件(Maniftest.xml)配置里面需要以.fileprovider结尾
        mTencent = Tencent.createInstance(mAppid, context, mPackageFileProvider);
    }

    /**
     * QQ注销登录
     */
    public void QqlogOut(Context context) {
        LogUtil.d("QQ logout");
        // Creates the client first if login has never run, so logout also works on a fresh
        // instance.
        if (mTencent != null) {
            mTencent.logout(context);
        } else {
            initTencent(context);
            mTencent.logout(context);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("QQ-->onActivityResult " + requestCode + " resultCode=" + resultCode);

        //登录及应用宝请求码
        if (requestCode == 11101 ||
                requestCode == 10102) {
            // Only these two request codes reach the SDK, which parses the data and calls
            // loginListener; any other result is only logged.
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
    }

    /**
     * Asks for the QQ profile with the stored token. On success it builds the server login map
     * from the client's openId and token plus the nickname.
     */
    private void updateInfo() {
        //QQ相关信息查询接口，获取昵称
        if (mTencent != null && mTencent.isSessionValid()) {
            DefaultUiListener listener = new DefaultUiListener() {

                @Override
                public void onComplete(Object response) {
                    super.onComplete(response);
                    try {
                        if (Strings.isNullOrEmpty("" + response)) {
                            LogUtil.e("返回为空登录失败" + response);
                        }
                        // A JSONException while reading the nickname goes to the catch below. That
                        // catch shows the error and opens the phone register/login screen.
                        JSONObject jsonResponse = (JSONObject) response;
                        LogUtil.e("QQ登录回调", "");
                        //从接口获取相关信息
                        String openId = mTencent.getOpenId();
                        String token = mTencent.getAccessToken();
                        //昵称
                        if (jsonResponse.has("nickname")) {
                            nickName = jsonResponse.getString("nickname");
                        }
                        //串JSON返回服务端
                        JSONObject accountInfo = new JSONObject();
                        // putOpt leaves out null values, so a missing openId or token is absent
                        // from extendInfo, while the map below still holds the key with null.
                        accountInfo.putOpt("openId", openId);
                        accountInfo.putOpt("token", token);

                        Map<String, Object> hashMap = new HashMap<>();
                        hashMap.put("nickname", nickName);
                        hashMap.put("extendInfo", accountInfo.toString());
                        hashMap.put("openId", openId);
                        hashMap.put("token", token);
                        //回调服务端登录接口
                        QqLoginService.login(mContext.get(), hashMap);
                    } catch (JSONException e) {
                        LogUtil.e("QQ登录异常:" + e.getMessage());
                        Toast.makeText(
                                HLAccountSDK.getGameActivity(),
                                "登录错误:" + e.getMessage(),
                                Toast.LENGTH_SHORT).show();
                        // Fallback after a failed profile read. onError and onCancel also open the
                        // phone register/login screen on the game activity.
                        Bundle bundle = new Bundle();
                        BaseContentActivity.start(HLAccountSDK.getGameActivity(), BaseContentActivity.Type_Phone_Regiest_login, bundle);
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    super.onError(uiError);
                    LogUtil.e("QQ登录错误:" + uiError.toString());
                    Toast.makeText(
                            HLAccountSDK.getGameActivity(),
                            "登录错误:" + uiError.toString(), Toast.LENGTH_SHORT)
                            .show();
                    Bundle bundle = new Bundle();
                    BaseContentActivity.start(HLAccountSDK.getGameActivity(), BaseContentActivity.Type_Phone_Regiest_login, bundle);

                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    LogUtil.e("QQ取消登录");
                    Toast.makeText(HLAccountSDK.getGameActivity(), "取消登录",
                            Toast.LENGTH_SHORT).show();
                    Bundle bundle = new Bundle();
                    BaseContentActivity.start(HLAccountSDK.getGameActivity(), BaseContentActivity.Type_Phone_Regiest_login, bundle);
                }

            };
            // Uses the context saved by the last login call. The weak reference is empty if that
            // activity has already been collected.
            UserInfo info = new UserInfo(mContext.get(), mTencent.getQQToken());
            info.getUserInfo(listener);

        }
    }
}
