/*
 * Pays through mo9 in a web page: process requests order info from the charge server, then opens
 * PayWebViewActivity with the server's reply and closes the calling activity. The order request
 * carries the item, amount and callback info from HLPaySDK.instance, a notify URL on the same
 * server and the fixed return URL. No result callback is called here, and a failed request only
 * shows a toast.
 */
package com.belrevex.sdk.pay.channel.mo9;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.activity.PayWebViewActivity;
import com.belrevex.sdk.pay.channel.AbstractChannelPay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Mo9Pay extends AbstractChannelPay {
    /**
     * mo9支付完成时，返回的URL
     */
    public static final String RETURN_URL = "http://mobiletest.mo9pay.com/demo/pay/callback";

    @Override
    public void process(final Activity activity) {
        String urlPrefix = HLPaySDK.instance.buildPackageInfo.getChargeOpenApiUrl();
            // Built from the same prefix as the request instead of through getNotifyUrl, so it
            // always points at the configured charge server.
            String notifyUrl = urlPrefix + "/validate_mo9pay.hl";
            Log.d("fastaccess", "mo9支付");

            String url = null;
            try {
                String itemName = HLPaySDK.instance.itemName;
                int amount = HLPaySDK.instance.amount;
                String callBackInfo = HLPaySDK.instance.callBackInfo;
                // The parameter is callbackInfo here, unlike callBackInfo in the other channels;
                // callbackInfo and itemName are encoded.
                url = urlPrefix + "/getMo9OrderInfo.hl?callbackInfo=" + URLEncoder.encode(callBackInfo, "utf-8")
                        + "&amount=" + amount + "&notifyUrl=" + notifyUrl
                        + "&return_url=" + RETURN_URL + "&itemName=" + URLEncoder.encode(itemName, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            new HttpTask(activity, new AsyncHttpResponse() {

                @Override
                public void getMsg(int status, final String msg) {
                    if (1 == status) {
                        if (!Util.checkHttpResponse(msg)) {
                            BelrevexToast.makeText(activity, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Log.d("fastaccess", "请求结果：" + msg);
                        // The reply body goes to the web view as it is, and the calling activity
                        // finishes right after so the web page takes its place.
                        PayWebViewActivity.startPay(activity, msg);
                        activity.finish();
                    } else {
                        BelrevexToast.makeText(activity, "请求失败，status=" + status, Toast.LENGTH_LONG).show();
                    }
                }
            }).setUrl(url).executeOnHttpTaskExecutor();
    }
}
