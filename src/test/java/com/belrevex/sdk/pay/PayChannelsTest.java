/*
 * Tests each pay channel's path from the pay button in PayActivity to the result the game hears,
 * using the PayFlow helper. A PayFlow logs in a phone and opens PayActivity for a channel code and
 * an amount. After the pay button is clicked, the test follows that channel's own path: a payment
 * library whose next result it presets, a PayWebViewActivity whose page and final URL it drives,
 * or a form or dialog. Outcomes are read from messages to the game (code 8 when paid, 9 when not,
 * counted by PayFlow.count) and from the last order the server recorded.
 */
package com.belrevex.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.belrevex.sdk.pay.activity.PayActivity;
import com.belrevex.sdk.pay.activity.PayWebViewActivity;
import com.belrevex.sdk.pay.channel.yee.YeePayActivity;
import com.game.channel.hl.Harness;
import com.unionpay.UPPayAssistEx;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.SdkServer;

/** Job 2 of the pay issue: each channel's path from its button in PayActivity to its answer. */
@RunWith(RobolectricTestRunner.class)
public class PayChannelsTest {

    /**
     * This runs after every test, including failed ones, so each test starts with the channels
     * PayFlow.restoreChannels puts back.
     */
    @After
    public void restore() {
        PayFlow.restoreChannels();
    }

    private static void doPay(PayActivity pay) {
        pay.findViewById(R.id.hl_btn_doPay).performClick();
    }

    @Test
    public void alipayUnpaidGivesCode9() {
        PayFlow flow = new PayFlow("13600001480");
        // No paid result is preset for PayTask, so the payment ends unpaid. That sends code 9 and
        // never code 8, and the server still records the order with channel, uid and amount 600.
        doPay(flow.pay("1", 600));

        assertNotNull(Harness.waitUnity(9));
        assertEquals(0, PayFlow.count(8));
        JSONObject order = PayFlow.lastOrder();
        assertEquals("alipay", order.getString("channel"));
        assertEquals(flow.uid, order.getString("uid"));
        assertEquals(600, order.getIntValue("amount"));
    }

    @Test
    public void alipayPaidGivesCode8() {
        PayFlow flow = new PayFlow("13600001481");
        PayActivity pay = flow.pay("1", 600);
        // The paid result must be set before the click, because the pay call reads it during the
        // click.
        PayTask.setNextPaid(true);
        doPay(pay);

        assertNotNull(Harness.waitUnity(8));
        assertEquals(0, PayFlow.count(9));
        // A paid result closes PayActivity.
        assertTrue(pay.isFinishing());
    }

    @Test
    public void unionPayGetsItsTnFromTheServerThenPaysInThePlugin() {
        PayFlow flow = new PayFlow("13600001482");
        PayActivity pay = flow.pay("c", 600);
        // The order request must first return a transaction number from the server, then the
        // plugin pays with the preset paid result.
        UPPayAssistEx.setNextPaid(true);
        doPay(pay);

        assertEquals("支付成功！", Harness.waitUnity(8).getString("msg"));
        assertEquals("unionpay", PayFlow.lastOrder().getString("channel"));
        assertTrue(pay.isFinishing());
    }

    /** TenPay and Mo9 get their page from the server; Yeepay (bank card, WeChat) and JD build it. */
    @Test
    public void h5ChannelsLoadTheirPageInTheWebViewAndEndOnTheirCallback() {
        PayFlow flow = new PayFlow("13600001483");
        String charge = "http://127.0.0.1:18080/charge";
        // Each row is one web-page channel. The two channel 4 rows differ only in the callback
        // path: payback.success ends with code 8, payback with code 9.
        Object[][] rows = {
            // channel, page it loads, order channel on the server, callback URL, Unity code
            {"4", charge + "/pay/page.hl?orderId=", "tenpay", "http://paysdk.example/tenpay/payback.success?id=1", 8},
            {"4", charge + "/pay/page.hl?orderId=", "tenpay", "http://paysdk.example/tenpay/payback?id=1", 9},
            {"5", charge + "/pay/mobile_pay.hl?amount=600", "yeeyj", "http://mobiletest.yeepay.com/demo/pay/callback", 8},
            {"9", charge + "/pay/mobile_pay.hl?amount=600", "weixin", "http://mobiletest.yeepay.com/demo/pay/callback", 8},
            {"a", charge + "/pay/page.hl?orderId=", "mo9pay", "http://mobiletest.mo9pay.com/demo/pay/callback", 8},
            {"8", charge + "/jdh5pay/pay.hl?", "jdpay", "http://paysdk.example/jdh5pay/payback.success", 8},
        };
        for (Object[] row : rows) {
            // Messages add up over the loop, so the count before each row lets the assert expect
            // exactly one new message for that row.
            int before = PayFlow.count((Integer) row[4]);
            PayActivity pay = flow.pay((String) row[0], 600);
            doPay(pay);
            PayWebViewActivity web = PayFlow.launch(PayWebViewActivity.class);
            // Handing off to the web activity closes PayActivity.
            assertTrue(pay.isFinishing());
            WebView webView = PayFlow.webView(web);
            String url = shadowOf(webView).getLastLoadedUrl();
            assertTrue(row[0] + " loads " + url, url.startsWith((String) row[1]));
            assertTrue(PayFlow.loadPage(webView).contains("钻石"));
            assertEquals(row[2], PayFlow.lastOrder().getString("channel"));
            assertEquals(flow.uid, PayFlow.lastOrder().getString("uid"));

            // navigate must report the callback URL as handled. That sends the row's code with the
            // URL as msg and closes the web activity.
            assertTrue(PayFlow.navigate(webView, (String) row[3]));
            assertEquals(row[0] + " ends on " + row[3], before + 1, PayFlow.count((Integer) row[4]));
            assertEquals(row[3], Harness.last((Integer) row[4]).getString("msg"));
            assertTrue(web.isFinishing());
        }
    }

    /** Every channel sends the game's callback info whole, whatever characters it holds; so does the pay log. */
    @Test
    public void callbackInfoWithQueryCharactersReachesTheOrderWhole() {
        PayFlow flow = new PayFlow("13600001489");
        // The value holds a space, =, &, # and non-ASCII characters, any of which would split or
        // cut a query string if sent unencoded.
        String cbInfo = "角色 r=1&s=2#3";
        // the web-built channels first: TenPay and Mo9 leave a PayWebViewActivity start behind
        for (String channel : new String[]{"5", "8", "b", "1", "4", "7", "a", "c", "d"}) {
            int orders = SdkServer.orders().size();
            doPay(flow.pay(channel, 600, cbInfo));
            // For channels 5, 8 and b the order reaches the server only when the web activity's
            // page is loaded, so the page is fetched here. Channel codes are single characters, so
            // "8" matches while "4" does not.
            if ("58b".contains(channel)) {
                PayFlow.loadPage(PayFlow.webView(PayFlow.launch(PayWebViewActivity.class)));
            }
            // The wait is for the order list to grow past its size before this channel was tried.
            Harness.waitFor(() -> SdkServer.orders().size() > orders, 10000);
            assertTrue(channel, PayFlow.lastOrder().getString("callBackInfo").endsWith("|||" + cbInfo));
        }
        List<JSONObject> logs = PayFlow.payLogs();
        // The last pay log must keep the value whole as well.
        assertTrue(logs.get(logs.size() - 1).getString("callBackInfo").endsWith("|||" + cbInfo));
    }

    @Test
    public void wechatH5HandsThePageToWeChatAndFailsOnReturnWithoutTheServersNotice() {
        PayFlow flow = new PayFlow("13600001484");
        doPay(flow.pay("b", 600));
        PayWebViewActivity web = PayFlow.launch(PayWebViewActivity.class);
        WebView webView = PayFlow.webView(web);
        // A volume key is not consumed by the web activity.
        assertFalse(web.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/charge/weixinh5/pay.hl?"));
        PayFlow.loadPage(webView);
        assertEquals("weixinh5", PayFlow.lastOrder().getString("channel"));

        // A link with the weixin scheme must be handled by handing it off through an ACTION_VIEW
        // intent.
        assertTrue(PayFlow.navigate(webView, "weixin://wap/pay?prepayid=1"));
        Intent wechat = PayFlow.nextIntent(i -> "weixin".equals(i.getScheme()));
        assertEquals(Intent.ACTION_VIEW, wechat.getAction());
        shadowOf(web).receiveResult(wechat, android.app.Activity.RESULT_CANCELED, null);
        // Waits 300 ms, letting the returned cancel be handled before the asserts. Without the
        // server's notice, the outcome is code 9, never 8.
        Harness.waitFor(() -> false, 300);

        assertNotNull(Harness.last(9));
        assertEquals(0, PayFlow.count(8));
        assertTrue(web.isFinishing());
    }

    @Test
    public void ugtWithoutTheWalletAppOffersItsDownload() {
        PayFlow flow = new PayFlow("13600001485");
        PayActivity pay = flow.pay("d", 1000);
        assertEquals("立即兑换", ((TextView) pay.findViewById(R.id.hl_btn_doPay)).getText().toString());
        assertTrue(((TextView) pay.findViewById(R.id.hl_tv_amount)).getText().toString().startsWith("￥8.5 "));
        doPay(pay);

        // Past the order request's progress dialog, to the wallet's own.
        Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 10000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("未安装ug钱包,请前往下载.", shadowOf(dialog).getMessage().toString());
        assertEquals("ugpay", PayFlow.lastOrder().getString("channel"));
        // The positive button starts an ACTION_VIEW of the download page, and no pay result is
        // sent either way.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent download = PayFlow.nextIntent(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("http://quaberia.org/app/download", download.getDataString());
        assertEquals(0, PayFlow.count(8) + PayFlow.count(9));
    }

    @Test
    public void prepaidCardFormPostsTheCardAndShowsTheServersMessage() {
        PayFlow flow = new PayFlow("13600001486");
        doPay(flow.pay("2", 1000));
        YeePayActivity form = PayFlow.launch(YeePayActivity.class);
        // the first card type (SZX: 17-digit number, 18-digit password) and face value (10) stay chosen
        ((TextView) form.findViewById(PayFlow.id(form, "hl_pay_account"))).setText("12345678901234567");
        ((TextView) form.findViewById(PayFlow.id(form, "hl_pay_pwd"))).setText("123456789012345678");
        form.findViewById(PayFlow.id(form, "btn_yeepay")).performClick();

        // The form closes once the server accepts the card, and the toast names the order id the
        // server gave.
        assertTrue(Harness.waitFor(form::isFinishing, 10000));
        JSONObject order = PayFlow.lastOrder();
        assertEquals("yeepay", order.getString("channel"));
        assertEquals(1000, order.getIntValue("amount"));
        assertEquals(flow.uid, order.getString("uid"));
        assertEquals("充值卡已提交，订单号" + order.getString("orderId") + "，请等待处理结果", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void prepaidCardOfAnotherFaceValueIsRefusedAndNotPosted() {
        PayFlow flow = new PayFlow("13600001487");
        // The same card and default face value that fit an amount of 1000 above are refused here
        // for 600.
        doPay(flow.pay("2", 600));
        YeePayActivity form = PayFlow.launch(YeePayActivity.class);
        int orders = SdkServer.orders().size();
        ((TextView) form.findViewById(PayFlow.id(form, "hl_pay_account"))).setText("12345678901234567");
        ((TextView) form.findViewById(PayFlow.id(form, "hl_pay_pwd"))).setText("123456789012345678");
        form.findViewById(PayFlow.id(form, "btn_yeepay")).performClick();
        // Waits 500 ms so that a post, if one were made, would reach the server before the order
        // count is compared.
        Harness.waitFor(() -> false, 500);

        assertEquals("面值必须与支付金额一致！", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, SdkServer.orders().size());
    }

    @Test
    public void baiduSaysItIsNotSupported() {
        PayFlow flow = new PayFlow("13600001488");
        // Channel 7 still creates an order on the server, but it only shows a refusal toast and
        // sends neither code 8 nor 9.
        doPay(flow.pay("7", 600));

        Harness.waitFor(() -> "暂时不支持百度钱包支付，请使用其它支付方式".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("暂时不支持百度钱包支付，请使用其它支付方式", ShadowToast.getTextOfLatestToast());
        assertEquals("baidupay", PayFlow.lastOrder().getString("channel"));
        assertEquals(0, PayFlow.count(8) + PayFlow.count(9));
    }
}
