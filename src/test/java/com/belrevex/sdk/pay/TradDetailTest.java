/*
 * Checks the trade-detail screen's three tabs against SdkServer's orders for the logged-in user.
 * alipayOrder makes one order through ShopingSdk and PayActivity's pay button and returns the
 * newest order. The test marks orders paid or leaves them unpaid, then openTradDetail builds the
 * screen directly. tab finds a tab's page among the fragment manager's fragments, show taps a
 * title and waits for that page, and rows and noData read its list or empty view.
 */
package com.belrevex.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.belrevex.sdk.pay.activity.PayActivity;
import com.belrevex.sdk.pay.activity.TradDetailActivityNew;
import com.belrevex.sdk.pay.fragment.TradFragment;
import com.game.channel.hl.Harness;
import com.game.channel.hl.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.SdkServer;

/**
 * Job 4 of the pay issue: TradDetailActivityNew lists the user's orders from the server in three
 * tabs. Nothing in the SDK starts it, so the test starts it after a pay, as a game screen would.
 */
@RunWith(RobolectricTestRunner.class)
public class TradDetailTest {

    /** ShopingSdk, then Alipay in PayActivity: the server makes an order, the Alipay stand-in leaves it unpaid. */
    private static JSONObject alipayOrder(MainActivity game) {
        PaySteps.waitPayCooldown();
        // Unity's message count before the pay; a new message means the Alipay attempt has ended
        // and its order exists.
        int before = Harness.unity().size();
        PaySteps.shop(game, "60钻石", 600, "role-9");
        PayActivity pay = PayFlow.launch(PayActivity.class);
        Harness.waitFor(() -> ((TextView) pay.findViewById(R.id.hl_tv_pay_desc_selected)).getText().length() > 0, 10000);
        pay.findViewById(R.id.hl_btn_doPay).performClick();
        Harness.waitFor(() -> Harness.unity().size() > before, 10000);
        return PayFlow.lastOrder();
    }

    private static TradDetailActivityNew openTradDetail() {
        TradDetailActivityNew trad = Robolectric.buildActivity(TradDetailActivityNew.class).setup().get();
        // The first tab is ready once its page has a view and shows either the list or the no-data
        // view, waited for up to 10 s.
        Harness.waitFor(() -> tab(trad, 0) != null && tab(trad, 0).getView().findViewById(R.id.id_listView).getVisibility() == View.VISIBLE
                || tab(trad, 0) != null && tab(trad, 0).getView().findViewById(R.id.id_no_datas).getVisibility() == View.VISIBLE, 10000);
        return trad;
    }

    /** The page of this tab (0 all, 1 success, 2 failure), shown after a tap on its title. */
    private static Fragment show(TradDetailActivityNew trad, int index) {
        title(trad, index).performClick();
        // tab returns null until a page with this index has a view, so the wait covers the page
        // being created after the tap.
        Harness.waitFor(() -> tab(trad, index) != null, 5000);
        return tab(trad, index);
    }

    private static Fragment tab(TradDetailActivityNew trad, int index) {
        List<Fragment> fragments = trad.getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            // Pages are matched by their index argument, and a page without a view yet is skipped.
            if (f instanceof TradFragment && f.getArguments().getInt("index") == index && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    private static TextView title(TradDetailActivityNew trad, int index) {
        return (TextView) ((ViewGroup) trad.findViewById(R.id.id_indicator)).getChildAt(index);
    }

    private static int rows(Fragment page) {
        ListView list = page.getView().findViewById(R.id.id_listView);
        // A hidden list counts as zero rows, whatever its adapter holds.
        return list.getVisibility() == View.VISIBLE ? list.getAdapter().getCount() : 0;
    }

    private static int noData(Fragment page) {
        return page.getView().findViewById(R.id.id_no_datas).getVisibility();
    }

    @Test
    public void listsTheUsersOrdersInThreeTabsWithTheirCounts() {
        MainActivity game = PaySteps.login("13700001406");
        JSONObject first = alipayOrder(game);
        assertNotNull(first);
        // The first order is marked paid and the second is left unpaid, giving all 2, success 1
        // and failure 1.
        SdkServer.markPaid(first.getString("orderId"));
        alipayOrder(game);

        TradDetailActivityNew trad = openTradDetail();
        assertEquals("全部（2）", title(trad, 0).getText().toString());
        assertEquals("成功（1）", title(trad, 1).getText().toString());
        assertEquals("失败（1）", title(trad, 2).getText().toString());
        assertEquals(2, rows(show(trad, 0)));
        assertEquals(1, rows(show(trad, 1)));
        assertEquals(1, rows(show(trad, 2)));
    }

    @Test
    public void noOrdersShowsNoData() {
        MainActivity game = PaySteps.login("13700001407");
        PaySteps.waitPayCooldown();
        PaySteps.shop(game, "60钻石", 600, "role-9");
        PayActivity pay = PayFlow.launch(PayActivity.class);
        // Closing without paying leaves the user with no order, so every tab is empty.
        pay.findViewById(R.id.hl_btn_close).performClick();

        TradDetailActivityNew trad = openTradDetail();
        assertEquals("全部（0）", title(trad, 0).getText().toString());
        // noData returns a View visibility constant, compared here with View.VISIBLE.
        assertEquals(View.VISIBLE, noData(show(trad, 0)));
        assertEquals(View.VISIBLE, noData(show(trad, 2)));
    }
}
