/*
 * Builds a query URL for the fast-pay web endpoint, opens it in PayWebViewActivity, then finishes
 * the calling activity. process reads the amount, item name and pass-through info from
 * HLPaySDK.instance. It adds the device MAC from getMac as the terminal id. It picks the direct
 * pay type from the isWeixin flag, which is fixed at construction. getMac and int2ip only read and
 * log Wi-Fi connection info.
 */
package com.belrevex.sdk.pay.channel.yj;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.belrevex.sdk.pay.HLPaySDK;
import com.belrevex.sdk.pay.activity.PayWebViewActivity;
import com.belrevex.sdk.pay.channel.AbstractChannelPay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class YjPay extends AbstractChannelPay {

    /**
     * true-支付类型为微信支付,false-支付类型为银行卡支付
     */
    private boolean isWeixin;
    /**
     * ChannelModel creates two instances: true for its WeChat entry and false for its bank card
     * entry.
     */
    public YjPay(boolean isWeixin) {
        this.isWeixin = isWeixin;
    }

    @Override
    public void process(Activity activity) {
        String base_url = HLPaySDK.instance.buildPackageInfo.getChargeOpenApiUrl();
        String callback_base_url = base_url;
        if (callback_base_url.startsWith("https")){
            callback_base_url = callback_base_url.replaceFirst("https","http");
        }
        Log.d("fastaccess", "一键支付");

        String pay_terminalid = getMac(activity);//终端标识
        String pay_callbackurl = callback_base_url + "/pay/callback/" +
                HLPaySDK.instance.buildPackageInfo.getChannelInfo().getId() + ".hl";//支付成功回调地址
        String pay_fcallbackurl = "http://mobiletest.yeepay.com/demo/pay/callback";//支付失败回调地址

        StringBuilder url = new StringBuilder();
        try {
            String itemName = HLPaySDK.instance.itemName;//产品名称
            int amount = HLPaySDK.instance.amount;//金额,以分为单位

            String attach = HLPaySDK.instance.callBackInfo;//透传的私有信息

            url.append(base_url);
            url.append("/pay/mobile_pay.hl?");
            url.append("amount=");
            url.append(amount);
            url.append("&terminalid=");
            // Appended without encoding; if getMac returned null, StringBuilder appends the text
            // "null".
            url.append(pay_terminalid);
            url.append("&productname=");
            // Only productname and attach are URL-encoded; the two callback URLs are appended as
            // they are.
            url.append(URLEncoder.encode(itemName, "utf-8"));
            url.append("&callbackurl=");
            url.append(pay_callbackurl);
            url.append("&fcallbackurl=");
            url.append(pay_fcallbackurl);
            url.append("&attach=");
            url.append(URLEncoder.encode(attach, "utf-8"));
            url.append("&directpaytype=");
            url.append(isWeixin ? "1" : "3");//1-微信 3-银行卡
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //start pay activity
        PayWebViewActivity.startPay(activity, url.toString());
        // Closes the calling activity once the web pay screen has been started.
        activity.finish();
    }

    private String getMac(Activity activity) {
        String macAddressStr = null;
        String ipAddressStr = null;

        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = null;
        if (wifi != null)
            info = wifi.getConnectionInfo();
        if (info != null) {
            macAddressStr = info.getMacAddress();
            // The IPv4 address is converted only for the log line below; the method returns the
            // MAC alone.
            int ipAddress = info.getIpAddress();  //获得IPv4地址
            ipAddressStr = int2ip(ipAddress);
        }
        Log.d("fastaccess", "mac:" + macAddressStr + ",ip:" + ipAddressStr);
        return macAddressStr;
    }

    private String int2ip(long ipInt) {
        return (ipInt & 0xFF) + "." +
                ((ipInt >> 8) & 0xFF) + "." +
                ((ipInt >> 16) & 0xFF) + "." +
                (0xFF & (ipInt >> 24));
    }

}
