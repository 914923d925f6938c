/*
 * process builds a GET address on the charge API from the order's callBackInfo, amount, notify URL
 * and item name in HLPaySDK.instance, opens it in PayWebViewActivity and then closes the calling
 * activity.
 */
package com.belrevex.sdk.pay.channel.jd;

import android.app.Activity;
import android.util.Log;

import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.activity.PayWebViewActivity;
import com.belrevex.sdk.pay.channel.AbstractChannelPay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 京东H5支付，在PayWebViewActivity中打开服务端的支付页面，
 * 支付成功后页面跳转到 http://paysdk.example/jdh5pay/payback.success
 */
public class JdPay extends AbstractChannelPay {

    @Override
    public void process(Activity activity) {
        Log.d("fastaccess", "京东支付");
        String url = null;
        try {
            // The free-text fields are URL-encoded as UTF-8; amount and the notify URL are
            // appended as they are.
            url = HLPaySDK.instance.buildPackageInfo.getChargeOpenApiUrl() + "/jdh5pay/pay.hl?callBackInfo=" + URLEncoder.encode(HLPaySDK.instance.callBackInfo, "utf-8")
                    + "&amount=" + HLPaySDK.instance.amount + "&notifyUrl=" + getNotifyUrl("jdpay")
                    + "&itemName=" + URLEncoder.encode(HLPaySDK.instance.itemName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        PayWebViewActivity.startPay(activity, url);
        // Finishing here means back from the pay page does not return to the activity that started
        // the payment.
        activity.finish();
    }
}
