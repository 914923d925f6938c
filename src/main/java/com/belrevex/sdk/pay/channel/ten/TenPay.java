/*
 * Requests a payment page address from the charge API's getPayUrl.hl endpoint, building the query
 * from the order fields on HLPaySDK.instance. The request runs asynchronously through HttpTask. On
 * success the raw response is opened in PayWebViewActivity and the calling activity is finished;
 * any other outcome shows a toast.
 */
package com.belrevex.sdk.pay.channel.ten;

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

public class TenPay extends AbstractChannelPay {


    @Override
    public void process(final Activity activity) {
        String chargeOpenApiUrl = HLPaySDK.instance.buildPackageInfo.getChargeOpenApiUrl();
        String notifyUrl = getNotifyUrl("tenpay");
        // The return address is the charge API base with "/callback_url.hl" appended.
        String callbackUrl = chargeOpenApiUrl + "/callback_url.hl";

        Log.d("fastaccess", "财付通");
        String url = null;
        try {
            String itemName = HLPaySDK.instance.itemName;
            int amount = HLPaySDK.instance.amount;
            String callBackInfo = HLPaySDK.instance.callBackInfo;
            // callBackInfo and itemName are URL-encoded here; the other values are appended as they
            // are. The request itself is sent only after this block.
            url = chargeOpenApiUrl + "/getPayUrl.hl?&callBackInfo=" + URLEncoder.encode(callBackInfo, "utf-8") + "&amount=" + amount + "&notifyUrl=" + notifyUrl + "&callback_url=" + callbackUrl + "&itemName=" + URLEncoder.encode(itemName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // "utf-8" is a charset every Java platform must support, so this handler is not
            // reached in practice.
            e.printStackTrace();
        }
        AsyncHttpResponse cb = new AsyncHttpResponse() {
            @Override
            public void getMsg(int status, String msg) {
                // A status of 1 is the only success path; any other status is shown to the user in
                // the failure toast.
                if (1 == status) {
                    if (!Util.checkHttpResponse(msg)) {
                        BelrevexToast.makeText(activity, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Log.d("fastaccess", "请求结果：" + msg);
                    // The whole response body is passed to startPay, not a parsed field. The
                    // calling activity is finished only after the page has been started.
                    PayWebViewActivity.startPay(activity, msg);
                    activity.finish();
                } else {
                    BelrevexToast.makeText(activity, "请求失败，status=" + status, Toast.LENGTH_LONG).show();
                }
            }
        };
        new HttpTask(activity, cb).setUrl(url).executeOnHttpTaskExecutor();
    }
}
