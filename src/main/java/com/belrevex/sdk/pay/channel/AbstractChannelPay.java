/*
 * Subclasses implement process to start one channel's payment; getNotifyUrl builds the server
 * callback address from the charge API base held by HLPaySDK.instance.
 */
package com.belrevex.sdk.pay.channel;

import android.app.Activity;

import com.belrevex.sdk.pay.HLPaySDK;

/**
 * 支付渠道基类，各个渠道实现自己的支付流程
 */
public abstract class AbstractChannelPay {

    /**
     * 发起支付，activity为支付界面
     */
    public abstract void process(Activity activity);

    /**
     * 服务端支付结果通知地址，例如 key 为 "alipay" 时为 CHARGE/notify/alipay.hl
     */
    public String getNotifyUrl(String key) {
        return HLPaySDK.instance.buildPackageInfo.getChargeOpenApiUrl() + "/notify/" + key + ".hl";
    }
}
