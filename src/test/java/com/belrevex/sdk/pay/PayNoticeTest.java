package com.belrevex.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.belrevex.sdk.pay.activity.PayWebViewActivity;
import com.game.channel.hl.Harness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SdkServer;

/** Job 5 of the pay issue: the server's pay notice (HClient, started after a pay) ends a WeChat-H5 pay. */
@RunWith(RobolectricTestRunner.class)
public class PayNoticeTest {

    @After
    public void restore() {
        PayFlow.restoreChannels();
    }

    @Test
    public void wechatH5OrderPaidOnTheServerReachesUnityThroughThePayNotice() {
        PayFlow flow = new PayFlow("13600001490");
        flow.pay("b", 600).findViewById(R.id.hl_btn_doPay).performClick();
        PayWebViewActivity web = PayFlow.launch(PayWebViewActivity.class);
        WebView webView = PayFlow.webView(web);
        PayFlow.loadPage(webView);
        JSONObject order = PayFlow.lastOrder();
        assertEquals("weixinh5", order.getString("channel"));
        assertEquals(flow.uid, order.getString("uid"));
        PayFlow.navigate(webView, "weixin://wap/pay?prepayid=" + order.getString("orderId"));
        // The intent started for the weixin scheme is kept so a result can be returned from it
        // below.
        Intent wechat = PayFlow.nextIntent(i -> "weixin".equals(i.getScheme()));

        assertTrue(SdkServer.markPaid(order.getString("orderId")));
        assertEquals("支付成功！", Harness.waitUnity(8).getString("msg"));
        // back from WeChat: the notice came first, so no failure follows
        shadowOf(web).receiveResult(wechat, Activity.RESULT_OK, null);
        // Lets 300 ms pass so the web screen can handle the result before the checks.
        Harness.waitFor(() -> false, 300);
        assertTrue(web.isFinishing());
        // Exactly one success and no code 9 show that the return from WeChat added no second
        // outcome.
        assertEquals(0, PayFlow.count(9));
        assertEquals(1, PayFlow.count(8));
    }
}
