/*
 * Pays through Alipay in two steps: process asks the charge server for order info built from the
 * item, amount and callback info held in HLPaySDK.instance, then hands the server's reply to the
 * Alipay PayTask on a new thread. PayTask.pay blocks until the user finishes, and its result
 * string is sent as a message with what set to 1 to mHandler. mHandler maps the result status to
 * success or failure on the SDK's shared payCallback. A failed request only shows a toast and
 * calls no callback.
 */
package com.belrevex.sdk.pay.channel.ali;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.channel.AbstractChannelPay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AliPay extends AbstractChannelPay{
    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that creates
     * AliPay, and handleMessage runs there rather than on the payment thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what equal to 1, the value the payment thread sends, is handled; any other
            // message is ignored.
            if (msg.what == 1) {
                PayResult payResult = new PayResult((String) msg.obj);
                String resultStatus = payResult.getResultStatus();
                if (TextUtils.equals(resultStatus, "9000")) {// 判断resultStatus 为9000则代表支付成功
                    HLPaySDK.instance.payCallback.onSuccess("订单支付成功");
                } else if (TextUtils.equals(resultStatus, "8000")) {// 8000 表示支付结果确认中
                    HLPaySDK.instance.payCallback.onFail("正在处理中");
                } else {// 其他值则为操作失败
                    HLPaySDK.instance.payCallback.onFail("用户主动取消支付，或者系统返回的错误");
                }
            }
        }
    };

    public AliPay() {
    }

    @Override
    public void process(final Activity activity) {
        // Passes the channel key "alipay" to the base class to get the notify URL used in the
        // order request.
        String notifyUrl = getNotifyUrl("alipay");

        String url = null;
        try {
            String itemName = HLPaySDK.instance.itemName;
            int amount = HLPaySDK.instance.amount;
            String callBackInfo = HLPaySDK.instance.callBackInfo;
            // itemName and callBackInfo are URL-encoded; notifyUrl goes into the query as it is. If
            // encoding throws, url stays null.
            url = HLPaySDK.instance.buildPackageInfo.getChargeOpenApiUrl()
                    + "/getOrderInfo.hl?notifyUrl=" + notifyUrl + "&amount=" + amount + "&itemName=" + URLEncoder.encode(itemName, "utf-8") + "&callBackInfo=" + URLEncoder.encode(callBackInfo, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("fastaccess", "充值获取订单信息URL：" + url);

        HttpTask hTask = new HttpTask(activity, new AsyncHttpResponse() {

            @Override
            public void getMsg(int status, final String msg) {
                // Status 1 is the only one treated as a successful request; any other status is
                // shown to the user in a toast.
                if (1 == status) {
                    if (!Util.checkHttpResponse(msg)) {
                        BelrevexToast.makeText(activity, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Log.d("fastaccess", "请求结果：" + msg);

                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(activity);
                            // Here msg is still the server reply; from the declaration below on,
                            // msg names the new Message, which shadows it.
                            String result = alipay.pay(msg);
                            String version = alipay.getVersion();
                            Log.i("fastaccess", "Current Alipay Version:" + version);

                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = result;
                            mHandler.sendMessage(msg);

                            // The result is queued on mHandler before the activity is finished.
                            activity.finish();
                        }
                    };
                    // 在后台线程中调用支付
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }else {
                    BelrevexToast.makeText(activity, "请求失败，status=" + status, Toast.LENGTH_LONG).show();
                }
            }
        });
        hTask.setUrl(url).executeOnHttpTaskExecutor();
    }
}
