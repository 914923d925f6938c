/*
 * Starts a Baidu wallet payment by requesting order info from the charge server with the item,
 * amount and callback info held in HLPaySDK.instance. A good reply is only logged and answered
 * with a toast saying this payment method is not yet supported, so no payment starts and the
 * shared payCallback is not called on this path. Timeouts and failed requests also end in a toast.
 */
package com.belrevex.sdk.pay.channel.baidu;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.channel.AbstractChannelPay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BaiduPay extends AbstractChannelPay {
    public BaiduPay() {
    }

    @Override
    public void process(final Activity activity) {
        // The channel key "baidupay" selects the notify URL from the base class.
        String notifyUrl = getNotifyUrl("baidupay");

        String url = null;
        try {

            String itemName = HLPaySDK.instance.itemName;
            int amount = HLPaySDK.instance.amount;
            String callBackInfo = HLPaySDK.instance.callBackInfo;
            // Same query shape as AliPay: itemName and callBackInfo are encoded, and url stays null
            // if encoding fails.
            url = HLPaySDK.instance.buildPackageInfo.getChargeOpenApiUrl()
                    + "/getBaiduPayOrderInfo.hl?notifyUrl=" + notifyUrl + "&amount=" + amount + "&itemName=" + URLEncoder.encode(itemName, "utf-8") + "&callBackInfo=" + URLEncoder.encode(callBackInfo, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("fastaccess", "充值获取订单信息URL：" + url);

        HttpTask hTask = new HttpTask(activity, new AsyncHttpResponse() {

            @Override
            public void getMsg(int status, final String msg) {
                // Status 1 means the request went through; Util.checkHttpResponse then decides
                // whether the body is usable, and a false result is shown as a timeout.
                if (1 == status) {
                    if (!Util.checkHttpResponse(msg)) {
                        BelrevexToast.makeText(activity, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Log.d("fastaccess", "请求结果：" + msg);
                    BelrevexToast.makeText(activity, "暂时不支持百度钱包支付，请使用其它支付方式", Toast.LENGTH_LONG).show();
                }else {
                    BelrevexToast.makeText(activity, "请求失败，status=" + status, Toast.LENGTH_LONG).show();
                }
            }
        });
        hTask.setUrl(url).executeOnHttpTaskExecutor();
    }

    /**
     * Ignores all its arguments and always reports the same failure text to the shared
     * payCallback.
     */
    private void handlepayResult(Activity activity, int stateCode, String payDesc) {
        HLPaySDK.instance.payCallback.onFail("用户主动取消支付，或者系统返回的错误");
    }

}
