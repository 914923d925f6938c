/*
 * Checks the refusals and rewrites ShopingSdk applies before PayActivity opens. Each test drives a
 * logged-in game through PaySteps, then reads the latest toast, the message Unity got for a code,
 * SdkServer's orders and the queue of started activities. Tests that change SdkServer's initConfig
 * go through config, which records each key's first value so the @After method can put it back.
 * PaySteps.waitPayCooldown runs before a pay that must go through, because a pay started less than
 * 5 seconds after the previous one is refused. payActivityStarted drains the started-activity
 * queue, so each test calls it last.
 */
package com.belrevex.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.impl.belrevex.PayImpl;
import com.belrevex.sdk.SdkSteps;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.belrevex.sdk.fragment.SdkBindPhoneFragment;
import com.belrevex.sdk.fragment.SdkRealNameAuthFragment;
import com.belrevex.sdk.pay.activity.PayActivity;
import com.game.channel.hl.Harness;
import com.game.channel.hl.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import standin.SdkServer;

/**
 * Job 3 of the pay issue: the checks ShopingSdk passes before PayActivity opens. The device
 * language here is English, so the channel layer's messages (RStrings) are the English ones.
 */
@RunWith(RobolectricTestRunner.class)
public class PayChecksTest {
    /**
     * Maps each changed key to its value before the first change in this test; JUnit makes a new
     * instance per test, so each test starts with an empty map.
     */
    private final Map<String, Object> changed = new HashMap<>();

    /** Changes a switch of the server's init config; put back after the test. */
    private void config(String key, Object value) {
        Harness.server();
        JSONObject init = SdkServer.settings().getJSONObject("initConfig");
        // Only the first change of a key records the old value, so a second call for the same key
        // still restores what the server had before the test.
        if (!changed.containsKey(key)) {
            changed.put(key, init.get(key));
        }
        init.put(key, value);
    }

    @After
    public void restore() {
        // Writes back every recorded original value so later tests see the init config unchanged;
        // a key that had no value is put back as null.
        SdkServer.settings().getJSONObject("initConfig").putAll(changed);
    }

    /** Whether the SDK has started PayActivity (looks at every start so far, without waiting). */
    private static boolean payActivityStarted() {
        // The condition never holds, so this only lets 500 ms pass for any pending start to be
        // recorded before the queue is read.
        Harness.waitFor(() -> false, 500);
        // Each getNextStartedActivity call removes the intent it returns, so earlier starts are
        // drained too. The loop stops at the first PayActivity and leaves any later intents
        // queued.
        for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null;
                i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            if (PayActivity.class.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void callbackInfoOver200CharactersGivesItsMessageAndNoOrder() {
        MainActivity game = PaySteps.login("13700001402");
        // Order count before the pay, so the check below proves this attempt created no order.
        int orders = SdkServer.orders().size();
        StringBuilder cbInfo = new StringBuilder();
        // 201 characters, one over the 200-character limit the toast names.
        for (int i = 0; i < 201; i++) {
            cbInfo.append('x');
        }
        PaySteps.shop(game, "60钻石", 600, cbInfo.toString());

        assertEquals("CallbackInfo length cannot exceed 200.", ShadowToast.getTextOfLatestToast());
        // Unity still gets a code-9 message, with an empty msg.
        assertEquals("", Harness.waitUnity(9).getString("msg"));
        assertEquals(orders, SdkServer.orders().size());
        assertFalse(payActivityStarted());
    }

    /** A forbidden character is escaped, not refused; a second pay within 5 seconds is refused. */
    @Test
    public void itemNameIsEscapedAndASecondPayWithin5SecondsIsRefused() {
        MainActivity game = PaySteps.login("13700001403");
        PaySteps.waitPayCooldown();
        PaySteps.shop(game, "宝石+5", 600, "role-1");
        PayActivity pay = PayFlow.launch(PayActivity.class);
        // The + is prefixed with a backslash when shown: 宝石+5 becomes 宝石\+5.
        assertEquals("宝石\\+5", ((TextView) pay.findViewById(R.id.hl_tv_itemName)).getText().toString());

        // There is no cooldown wait here, so this pay comes within 5 seconds of the one above and
        // is refused with both a toast and a code-9 message.
        PaySteps.shop(game, "宝石", 600, "role-1");
        assertEquals("The operation is too frequent. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertEquals("The operation is too frequent. Please try again later.", Harness.waitUnity(9).getString("msg"));
        assertFalse(payActivityStarted());
    }

    /** A backslash is escaped once, and a double quote is escaped too. */
    @Test
    public void itemNameWithABackslashAndAQuoteIsEscapedOnce() {
        MainActivity game = PaySteps.login("13700001405");
        PaySteps.waitPayCooldown();
        // The name goes raw into the JSON text, so JSON decoding first turns the Java text
        // a\\b/c\"d into a\b/c"d. The shown a\\b\/c\"d then has the backslash doubled once and the
        // slash and quote each prefixed once.
        PaySteps.shop(game, "a\\\\b/c\\\"d", 600, "role-1");
        PayActivity pay = PayFlow.launch(PayActivity.class);
        assertEquals("a\\\\b\\/c\\\"d", ((TextView) pay.findViewById(R.id.hl_tv_itemName)).getText().toString());
    }

    /** The iapppay route, configured but without its class here, answers the pay with a failure. */
    @Test
    public void iapppayRouteThatFailsToStartGivesAFailure() throws Exception {
        MainActivity game = PaySteps.login("13700001406");
        PaySteps.waitPayCooldown();
        // payType and iappPayAppId are static fields of PayImpl, read and written with a null
        // target. Their values are saved first so the finally block can put them back even when an
        // assertion fails.
        Field type = PayImpl.class.getDeclaredField("payType");
        Field appId = PayImpl.class.getDeclaredField("iappPayAppId");
        type.setAccessible(true);
        appId.setAccessible(true);
        Object typeBefore = type.get(null);
        Object appIdBefore = appId.get(null);
        // A one-element array is used because the anonymous callback can only capture an
        // effectively final local; onFail fills it.
        String[] failed = new String[1];
        type.set(null, "iapppay");
        appId.set(null, "app1");
        try {
            PaySteps.shop(game, "60钻石", 600, "role-4");
            // The ShopingSdk attempt under the iapppay route ends in a code-9 message to Unity.
            assertNotNull(Harness.waitUnity(9));
            // Calls PayImpl.pay directly with empty PayParams and a null init config. The check
            // after the finally block expects onFail to have run by the time pay returns.
            PayImpl.pay(game, "u1", "t1", new PayParams(), AbstractChannelInterfaceImpl.buildPackageInfo, null, new PayCallback() {
                @Override
                public void onSuccess(String msg) {
                }

                @Override
                public void onFail(String msg) {
                    failed[0] = "failed";
                }
            });
        } finally {
            type.set(null, typeBefore);
            appId.set(null, appIdBefore);
        }
        assertEquals("failed", failed[0]);
        assertFalse(payActivityStarted());
    }

    @Test
    public void guestIsAskedToBindAPhoneFirstWhenTheConfigSaysSo() {
        // With showUpgradeAccountBeforePay at 1, a guest's pay leads to phone binding instead of
        // PayActivity.
        config("showUpgradeAccountBeforePay", 1);
        MainActivity game = SdkSteps.startGame();
        assertNotNull(SdkSteps.guestLogin(game));
        PaySteps.waitPayCooldown();

        PaySteps.shop(game, "60钻石", 600, "role-2");
        BaseContentActivity bind = SdkSteps.screen(BaseContentActivity.Type_Bind);
        assertNotNull(bind);
        assertTrue(SdkSteps.top(bind) instanceof SdkBindPhoneFragment);
        assertFalse(payActivityStarted());
        // No code-9 message reaches Unity either; the bind screen is the only answer to the pay.
        assertNull(Harness.last(9));
    }

    @Test
    public void minorsPaymentLimitRefusesALargerAmount() {
        config("showRealNameAuthType", 0);
        MainActivity game = SdkSteps.startGame();
        BaseContentActivity login = SdkSteps.openLogin(game);
        SdkSteps.type(login, com.belrevex.sdk.account.R.id.hl_login_edit_account, "13700001404");
        SdkSteps.enterCode(login, "13700001404");
        SdkSteps.click(login, com.belrevex.sdk.account.R.id.hl_Submit);

        // no real name yet: the real-name screen opens; a 16-year-old's ID number
        BaseContentActivity realName = SdkSteps.screen(BaseContentActivity.Type_RealNameAuth);
        assertTrue(SdkSteps.top(realName) instanceof SdkRealNameAuthFragment);
        SdkSteps.type(realName, com.belrevex.sdk.account.R.id.hl_real_name, "张小明");
        // The birth date is 16 years and 6 months before today, so on any run day the age is 16
        // and half a year from a birthday.
        SdkSteps.type(realName, com.belrevex.sdk.account.R.id.hl_identity_card, idNumber(LocalDate.now().minusYears(16).minusMonths(6)));
        SdkSteps.click(realName, com.belrevex.sdk.account.R.id.hl_Submit);
        // Unity's code-5 message marks the login as finished after the real-name step.
        assertNotNull(Harness.waitUnity(5));
        PaySteps.waitPayCooldown();

        // 16-17: at most 100 yuan a payment
        PaySteps.shop(game, "648钻石", 20000, "role-3");
        // Amounts are in fen (600 shows as ￥6 in PayFlowTest), so 20000 is 200 yuan, above the
        // 100-yuan single-payment limit this message states.
        String msg = "依据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》的要求,您单笔金额不得超过100元";
        assertEquals(msg, Harness.waitUnity(9).getString("msg"));
        assertFalse(payActivityStarted());
    }

    /** The pay entry that takes a login name and a token passes no user type: PayActivity still opens. */
    @Test
    public void payWithoutAUserTypeOpensPayActivity() {
        MainActivity game = PaySteps.login("13700001410");
        PayParams params = new PayParams();
        params.setItemName("60钻石");
        params.setAmount(600);
        params.setCallbackInfo("role-4");
        UserLoginResponse login = AbstractChannelInterfaceImpl.userLoginResponse;
        // The uid becomes text by concatenation. The token, build info and init config are the
        // values AbstractChannelInterfaceImpl holds after PaySteps.login.
        PayImpl.pay(game, login.getUid() + "", login.getAccessToken(), params, AbstractChannelInterfaceImpl.buildPackageInfo,
                AbstractChannelInterfaceImpl.initConfigResponse, new PayCallback() {
                    @Override
                    public void onSuccess(String msg) {
                    }

                    @Override
                    public void onFail(String msg) {
                    }
                });
        assertTrue(payActivityStarted());
    }

    /** An 18-digit ID number with this birth date and its check digit. */
    private static String idNumber(LocalDate birth) {
        // Builds 17 digits: six fixed digits, the birth date as yyyyMMdd, and a fixed three-digit
        // sequence.
        String body = "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        // Each of the 17 digits is multiplied by its weight and added to the sum.
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        // The sum modulo 11, from 0 to 10, picks one character of this 11-character string. For
        // example, a remainder of 2 gives 'X', making 18 characters in all.
        return body + "10X98765432".charAt(sum % 11);
    }
}
