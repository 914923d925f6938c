/*
 * Chooses one of two payment backends and forwards initialization and payment requests to it. init
 * parses the channel's extend info JSON and stores "belrevexPayType" and "appId" in static fields.
 * Both pay overloads test those same fields, so the route taken at payment time matches the one
 * initialized. Before init runs, payType is null and the HLPaySDK route is taken. The "iapppay"
 * route reaches the Iapppay class only through reflection, while the other route fills PayParams'
 * extend map with login data and calls HLPaySDK.
 */
package com.belrevex.open.fastaccess.channel.impl.belrevex;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ChannelInfo;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.utils.AccountManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"unchecked", "rawtypes"})
public class PayImpl{
    private static Class hLPaySDK;

    // Looked up by name in the static block and null if that fails; the iapppay route then throws
    // inside its try, so init only prints the error and pay reports it through payCallback.onFail.
    private static Class iapppay;

    private static Class iPayResultCallback;

    // Value of "belrevexPayType" from the last init call; only the exact, case-sensitive string
    // "iapppay" selects the Iapppay route.
    private static String payType;

    private static String iappPayAppId;

    static {
        try{
            hLPaySDK = Class.forName("com.belrevex.sdk.pay.HLPaySDK");
        }catch (Throwable ignore){}

        try {
            iapppay = Class.forName("com.belrevex.open.fastaccess.channel.iapppay.Iapppay");
        } catch (Throwable ignore) {}
    }


    public static void init(Activity activity,AbstractChannelInterfaceImpl channelInterface, BuildPackageInfo buildPackageInfo, boolean isLandscape) {

        ChannelInfo currentChannelInfo = buildPackageInfo.getChannelInfo();
        // Empty or missing extend info parses to null and counts as no settings: HLPaySDK is used.
        JSONObject json = JSON.parseObject(currentChannelInfo.getExtendInfo());
        if(json == null){
            json = new JSONObject();
        }
        iappPayAppId = json.getString("appId");
        payType = json.getString("belrevexPayType");

        // The Iapppay route needs both the type and a non-empty appId, so
        // {"belrevexPayType":"iapppay","appId":""} still initializes HLPaySDK; both pay methods
        // repeat this exact test.
        if("iapppay".equals(payType) && !TextUtils.isEmpty(iappPayAppId)){
            try {
                 Method mInit = iapppay.getMethod("init", Activity.class, boolean.class, String.class);
                 mInit.invoke(null,activity,isLandscape,iappPayAppId);
            } catch (Throwable e) {
                // Init errors are only printed, so the caller gets no signal and later pay calls
                // still take this route.
                e.printStackTrace();
            }
        }else{
            try {
                Method init = hLPaySDK.getMethod("init", AbstractChannelInterfaceImpl.class,BuildPackageInfo.class, boolean.class);
                init.invoke(null,channelInterface,buildPackageInfo,isLandscape);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    // Pays for a user given as a login name and token; the Iapppay route does not use those two
    // and passes payParams' callback info as a separate argument to Iapppay.startPay.
    public static void pay(final Activity context,String loginName,String token,final PayParams payParams, BuildPackageInfo buildPackageInfo,String initConfigResponse,final PayCallback payCallback) {
        if("iapppay".equals(payType) && !TextUtils.isEmpty(iappPayAppId)){
            try {
                Method m = iapppay.getMethod("startPay", Activity.class,String.class,String.class,PayParams.class, BuildPackageInfo.class, PayCallback.class);
                // Any failure on this route reaches payCallback as a failure.
                m.invoke(null, context,iappPayAppId,payParams.getCallbackInfo(),payParams,buildPackageInfo,payCallback);
            } catch (Throwable e) {
                payCallback.onFail(e.getMessage());
            }
        }else {

            // The login data travels to HLPaySDK inside PayParams as this map, under the keys
            // accessToken, userId and initConfigResponse.
            Map<String,String> extend = new HashMap<String,String>();
            extend.put("accessToken",token);
            extend.put("userId",loginName);
            extend.put("initConfigResponse",initConfigResponse);
            payParams.setExtend(extend);
            // HLPaySDK.pay runs only from onSuccess, so a failed beforePay check stops the payment
            // before it starts.
            HLAccountSDK.beforePay(context, new HLAccountSDK.StartPayCallback() {
                @Override
                public void onSuccess() {
                    try {
                        // An exception from pay is printed and reported through payCallback.
                        HLPaySDK.pay(context, payParams, payCallback);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        payCallback.onFail(e.getMessage());
                    }
                }
                @Override
                public void onFail(String msg) {
                    // The failure message is shown to the user as a long toast and also handed to
                    // payCallback.
                    BelrevexToast.makeText(context,msg, Toast.LENGTH_LONG).show();
                    payCallback.onFail(msg);
                }
            });




        }


    }

    // Pays for a user given as a UserLoginResponse. Unlike the other overload, its HLPaySDK route
    // skips HLAccountSDK.beforePay and also adds userType and identityCard. It calls HLPaySDK.pay
    // outside any try, so an exception from that call reaches the caller instead of payCallback.
    public static void pay(final Activity context,UserLoginResponse userLoginResponse, final PayParams payParams, BuildPackageInfo buildPackageInfo,String initConfigResponse, final PayCallback payCallback) {

        if("iapppay".equals(payType) && !TextUtils.isEmpty(iappPayAppId)){

            try {
                Method m = null;
                m = iapppay.getMethod("startPay", Activity.class,String.class,String.class,PayParams.class, BuildPackageInfo.class,PayCallback.class);
                m.invoke(null,context,iappPayAppId,payParams.getCallbackInfo(),payParams,buildPackageInfo,payCallback);
            } catch (Throwable e) {
                payCallback.onFail(e.getMessage());
            }
        }else{
            Map<String,String> extend = new HashMap<String,String>();
            extend.put("accessToken",userLoginResponse.getAccessToken());
            // The uid is turned into text by concatenation, so 1024 is stored as "1024".
            extend.put("userId",userLoginResponse.getUid() + "");
            extend.put("initConfigResponse",initConfigResponse);
            // -2 marks a guest login
            if(AccountManager.getLoginType() == -2 ){
                extend.put("userType","guest");
            }else{
                extend.put("userType","userInfo");
            }

            // A missing identityCard entry puts the key with a null value; any other value is
            // converted with String.valueOf.
            Object identityCard = userLoginResponse.getExtendInfo().get("identityCard");
            String identityCardString = null;
            if(identityCard != null) {
                identityCardString = String.valueOf(identityCard);
            }
            extend.put("identityCard",identityCardString);

            payParams.setExtend(extend);
            HLPaySDK.pay(context,payParams,payCallback);
        }
    }

    // Joins entries as key=value pairs separated by &, in the map's iteration order and without
    // encoding; {a=1, b=2} can give "a=1&b=2", and a null value appends the text null.
    private static String mapToString(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() != 0) {
                sb.append("&");
            }
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
        }
        return sb.toString();
    }
}
