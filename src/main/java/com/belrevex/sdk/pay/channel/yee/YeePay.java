/*
 * Unlike the H5 channels, process opens YeePayActivity with the callback info, charge API base and
 * notify URL as extras, and leaves the calling activity running.
 */
package com.belrevex.sdk.pay.channel.yee;

import android.app.Activity;
import android.content.Intent;

import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.channel.AbstractChannelPay;

/**
 * 充值卡支付，打开充值卡表单界面
 */
public class YeePay extends AbstractChannelPay {

    @Override
    public void process(Activity activity) {
        Intent intent = new Intent(activity, YeePayActivity.class);
        intent.putExtra("callBackInfo", HLPaySDK.instance.callBackInfo);
        intent.putExtra("chargeOpenApiUrl", HLPaySDK.instance.buildPackageInfo.getChargeOpenApiUrl());
        intent.putExtra("notifyUrl", getNotifyUrl("yeepay"));
        activity.startActivity(intent);
    }
}
