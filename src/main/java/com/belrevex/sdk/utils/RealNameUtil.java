/*
 * Fetches a user's real-name verification and age status from the open API and reports it through
 * RealNameCallBack; it also sends tracking events through FastSdk user extension data.
 * getRealNameInfo skips the network when the login response already marks the user as adult.
 * Otherwise it logs an event and posts product, channel, token and user ids to
 * /real_name/realNameAndAge.hl on the configured access URL. The reply is parsed in HttpTask's
 * callback and ends in onSuccess with the verification fields or onFail with a message.
 */
package com.belrevex.sdk.utils;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.ReturnValue;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.callback.RealNameCallBack;
import com.belrevex.sdk.channel.Constants;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;

import java.util.HashMap;
import java.util.Map;

public class RealNameUtil {

    public static void getRealNameInfo(final Activity activity, BelrevexUserLoginResponse user,final RealNameCallBack callBack){

        // An adult user is reported as verified and adult with their card type, and every other
        // field null, without any request.
        if (user.isAdult()){
            callBack.onSuccess(true,true,user.getIdentityCardType(),null,null,null);
            return;
        }

        sendRealNameBi(activity,user.getUid(),"get_realName_info","check","90");

        String host = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
        String productId = HLAccountSDK.instance.buildPackageInfo.getChannelInfo().getProductId()+"";
        String channelId = HLAccountSDK.instance.buildPackageInfo.getChannelInfo().getId()+"";

        Map<String, String> params = new HashMap<String, String>();
        params.put("productId", productId);
        params.put("channelId", channelId);
        params.put("accessToken",user.getAccessToken());
        params.put("uid", user.getUid()+"");
        params.put("channelUid", user.getChannelUid());
        params.put("channel", user.getChannel());

        new HttpTask(activity, new AsyncHttpResponse() {
            @Override
            public void getMsg(int what, String msg) {
                // Only what == 1 is parsed; any other value fails with the hl_java_code_community2
                // text.
                if (1 == what) {
                    if(!Util.checkHttpResponse(msg)){
                        callBack.onFail(activity.getString(R.string.hl_net_work_error));
                        return;
                    }
                    LogUtil.i("请求结果：" + msg);
                    boolean success = false;
                    JSONObject value = null;
                    try {
                        // The body is parsed twice: ReturnValue supplies the success flag and the
                        // raw object supplies "value". If parsing throws, success stays false and
                        // the failure branch builds its message from msg.
                        ReturnValue rv = JSON.parseObject(msg, ReturnValue.class);

                        value = JSON.parseObject(msg).getJSONObject("value");
                        success = rv.isSuccess();
                    } catch (Exception e) {

                    }

                    if (success) {
                        // realName 0 ends in onFail. Otherwise each flag is a comparison with a
                        // Constants value, for example authenticationType equal to
                        // AUTHENTICATION_PASS gives true as the first argument.
                        int realName = value.getIntValue("realName");
                        // 未实名
                        if (realName == 0) {
                            callBack.onFail("未实名");
                        }else{
                            callBack.onSuccess(
                                    value.getIntValue("authenticationType") == Constants.AUTHENTICATION_PASS,
                                    value.getIntValue("adult") == Constants.ADULT_ALREADY,
                                    value.getIntValue("identityCardType"),
                                    value.getIntValue("age"),
                                    value.getString("identityCard"),
                                    value.getString("name")
                            );
                        }


                    } else {
                        callBack.onFail(Util.createFailInfo(JSON.parseObject(msg)));
                    }
                } else {
                    callBack.onFail(activity.getString(R.string.hl_java_code_community2));
                }
            }
        }).setUrl(host + "/real_name/realNameAndAge.hl").setParams(params).executeOnHttpTaskExecutor();

    }

    /**
     * 报送bi
     */
    public static void sendRealNameBi(Context context, Long uid, String action, String classField, String phylum) {
        // Sends ACTION, PHYLUM and CLASSFIELD, where CLASSFIELD is "uid:" plus the uid and
        // classField; for example uid 42 with "check" gives "uid:42,check". Exceptions are only
        // logged, so reporting never breaks the caller's flow.
        try {
            Map<String, String> extData = new HashMap<>();
            extData.put("ACTION", action);
            extData.put("PHYLUM", phylum);
            extData.put("CLASSFIELD", "uid:" + uid + "," + classField);
            FastSdk.setUserExtData(context, extData);
        } catch (Exception e) {
            LogUtil.e("报送bi异常", e);
        }
    }
}
