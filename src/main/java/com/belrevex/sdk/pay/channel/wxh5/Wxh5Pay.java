/*
 * process clears isServerCallback and opens the server's WeChat H5 page in PayWebViewActivity, as
 * the JD channel does. processServerCallback sets the flag and reports success through HLPaySDK's
 * payCallback. The flag is static, so it is shared by all instances, and in this class only these
 * two methods write it.
 */
package com.belrevex.sdk.pay.channel.wxh5;

import android.app.Activity;
import android.util.Log;

import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.activity.PayWebViewActivity;
import com.belrevex.sdk.pay.channel.AbstractChannelPay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 微信H5支付，在PayWebViewActivity中打开服务端的支付页面，页面再拉起微信。
 * 支付结果以服务端推送为准（processServerCallback）
 */
public class Wxh5Pay extends AbstractChannelPay {

    /**
     * 本次支付是否已收到服务端的支付成功推送
     */
    public static boolean isServerCallback;

    @Override
    public void process(Activity activity) {
        Log.d("fastaccess", "微信H5支付");
        // Cleared at each start so a success from an earlier payment is not counted for this one.
        isServerCallback = false;
        String url = null;
        try {
            // Same parameters as the JD page, with weixinh5 as both path and notify key.
            url = HLPaySDK.instance.buildPackageInfo.getChargeOpenApiUrl() + "/weixinh5/pay.hl?callBackInfo=" + URLEncoder.encode(HLPaySDK.instance.callBackInfo, "utf-8")
                    + "&amount=" + HLPaySDK.instance.amount + "&notifyUrl=" + getNotifyUrl("weixinh5")
                    + "&itemName=" + URLEncoder.encode(HLPaySDK.instance.itemName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        PayWebViewActivity.startPay(activity, url);
        activity.finish();
    }

    /**
     * 服务端推送了微信H5的支付成功通知
     */
    public static void processServerCallback() {
        // Set before the callback, so code that the callback runs already sees true.
        isServerCallback = true;
        HLPaySDK.instance.payCallback.onSuccess("支付成功！");
    }
}
