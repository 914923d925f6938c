/*
 * Drives ShopingSdk to PayActivity and checks what it shows, how a pay through the channel list
 * and a close reach Unity, and how the channel list binds its rows. open is the shared path: wait
 * out the pay cooldown, shop, launch the started PayActivity and wait until a channel is
 * preselected. A test that narrows the server's payChannels goes through channels, and the @After
 * method puts the earlier value back.
 */
package com.belrevex.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrevex.sdk.pay.activity.PayActivity;
import com.belrevex.sdk.pay.activity.PayTypeSelectActivity;
import com.game.channel.hl.Harness;
import com.game.channel.hl.MainActivity;
import com.unionpay.UPPayAssistEx;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SdkServer;

/** Job 1 of the pay issue: ShopingSdk opens PayActivity; closing it gives Unity code 9. */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
    /**
     * Null until channels runs, so restore leaves payChannels alone in tests that never change it.
     */
    private String channelsBefore;

    /** The server switches on only these channels; put back after the test. */
    private void channels(String value) {
        channelsBefore = SdkServer.settings().getString("payChannels");
        SdkServer.settings().put("payChannels", value);
    }

    @After
    public void restore() {
        if (channelsBefore != null) {
            SdkServer.settings().put("payChannels", channelsBefore);
        }
    }

    private static String text(PayActivity pay, int id) {
        return ((TextView) pay.findViewById(id)).getText().toString();
    }

    private static PayActivity open(MainActivity game) {
        PaySteps.waitPayCooldown();
        PaySteps.shop(game, "60钻石", 600, "role-7");
        PayActivity pay = PayFlow.launch(PayActivity.class);
        // The preselected channel's label is filled after launch; waiting for it, up to 10 s,
        // means the screen has its channels before a test reads it.
        Harness.waitFor(() -> text(pay, R.id.hl_tv_pay_desc_selected).length() > 0, 10000);
        return pay;
    }

    @Test
    public void shopingOpensPayActivityWithTheLastUsedChannelAndCloseGivesCode9() {
        MainActivity game = PaySteps.login("13700001401");

        // the server switches on "1bc": Alipay, WeChat H5, UnionPay; the first is preselected
        PayActivity pay = open(game);
        assertEquals("60钻石", text(pay, R.id.hl_tv_itemName));
        // 600 is shown as ￥6: the amount is in fen.
        assertEquals("￥6", text(pay, R.id.hl_tv_amount));
        assertEquals("支付宝支付", text(pay, R.id.hl_tv_pay_desc_selected));

        // the channel list, then a paid UnionPay pay
        pay.findViewById(R.id.hl_open_pay_types).performClick();
        PayTypeSelectActivity types = PayFlow.launch(PayTypeSelectActivity.class);
        RecyclerView list = types.findViewById(R.id.id_recycler_view);
        // Measuring and laying out the RecyclerView makes it create its rows; without this
        // getChildCount would stay 0.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(3, list.getChildCount());
        // Index 2 is the third channel switched on, UnionPay.
        assertEquals("银联支付", ((TextView) list.getChildAt(2).findViewById(R.id.id_type_text)).getText().toString());
        // Set before the click so the UnionPay pay the row starts ends as paid, which the code-8
        // message then confirms.
        UPPayAssistEx.setNextPaid(true);
        list.getChildAt(2).performClick();
        assertEquals("支付成功！", Harness.waitUnity(8).getString("msg"));

        // next time UnionPay is preselected; closing reports code 9
        pay = open(game);
        assertEquals("银联支付", text(pay, R.id.hl_tv_pay_desc_selected));
        pay.findViewById(R.id.hl_btn_close).performClick();
        // The close button reports the same msg as the back key.
        assertEquals("onKeyDown KEYCODE_BACK", Harness.waitUnity(9).getString("msg"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void noChannelSwitchedOnClosesWithCode9() {
        MainActivity game = PaySteps.login("13700001408");
        // An empty payChannels string switches on no channel, so PayActivity finishes itself and
        // sends Unity a code-9 message.
        channels("");
        PaySteps.waitPayCooldown();
        PaySteps.shop(game, "60钻石", 600, "role-8");
        PayActivity pay = PayFlow.launch(PayActivity.class);

        assertEquals("当前版本未开启支付功能", Harness.waitUnity(9).getString("msg"));
        assertTrue(pay.isFinishing());
    }

    /** A channel row the list reuses shows the discount and info icon of the channel it now holds. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aReusedChannelRowShowsItsNewChannelsDiscountAndInfo() {
        MainActivity game = PaySteps.login("13700001409");
        channels("1cd"); // Alipay (neither), UnionPay (info icon), UGT (discount)
        open(game).findViewById(R.id.hl_open_pay_types).performClick();
        RecyclerView list = PayFlow.launch(PayTypeSelectActivity.class).findViewById(R.id.id_recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder of view type 0 is bound to several positions in turn, as the list does when
        // it recycles a row.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        // Position 0, Alipay with neither mark, is bound before each checked binding, so each
        // check starts from a row last showing a channel with no marks.
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 2);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.id_dicount).getVisibility());
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.id_info).getVisibility());
    }
}
