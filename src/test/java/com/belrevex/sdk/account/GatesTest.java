/*
 * Each test sets one initConfig key through SdkSteps.setInitConfig, starts the game and logs in
 * through the SDK screens. It then checks which BaseContentActivity type opens next and whether
 * Unity got a login message (code 5) or the pay check answered. Finally blocks put the key back so
 * later tests see the usual config. Two tests change no config: one requires an account marked
 * unactive on the server to pass the activation-code screen, and one requires two quick login
 * calls to open a single login page.
 */
package com.belrevex.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.belrevex.sdk.SdkSteps;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.belrevex.sdk.fragment.SdkAuthorizationCodeFragment;
import com.belrevex.sdk.fragment.SdkBindPhoneFragment;
import com.belrevex.sdk.fragment.SdkRealNameAuthFragment;
import com.belrevex.sdk.utils.ShowLoginToastUtil;
import com.game.channel.hl.Harness;
import com.game.channel.hl.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SdkServer;

/** The gates the server's init config turns on, and the activation-code screen. */
@RunWith(RobolectricTestRunner.class)
public class GatesTest {

    /** What HLAccountSDK.beforePay answered: "ok" or the failure text. */
    private final String[] payCheck = new String[1];

    /**
     * Both branches write the same slot, so the last answer wins.
     */
    private final HLAccountSDK.StartPayCallback payCallback = new HLAccountSDK.StartPayCallback() {
        @Override
        public void onSuccess() {
            payCheck[0] = "ok";
        }

        @Override
        public void onFail(String reason) {
            payCheck[0] = reason;
        }
    };

    @Test
    public void forcedRealNameHoldsTheLoginUntilItIsDone() {
        // Value 0 makes the real-name form hold the login; the test restores 1 afterwards.
        SdkSteps.setInitConfig("showRealNameAuthType", 0);
        try {
            MainActivity game = SdkSteps.startGame();
            BaseContentActivity login = SdkSteps.openLogin(game);
            SdkSteps.type(login, R.id.hl_login_edit_account, "13900001371");
            SdkSteps.enterCode(login, "13900001371");
            SdkSteps.click(login, R.id.hl_Submit);
            BaseContentActivity realName = SdkSteps.screen(BaseContentActivity.Type_RealNameAuth);
            assertTrue(SdkSteps.top(realName) instanceof SdkRealNameAuthFragment);
            // No code-5 message yet shows the login is held while the form is open.
            assertNull(Harness.last(5));

            SdkSteps.type(realName, R.id.hl_real_name, "李四");
            SdkSteps.type(realName, R.id.hl_identity_card, "11010519491231002X");
            SdkSteps.click(realName, R.id.hl_Submit);
            assertNotNull(SdkSteps.login5());
        } finally {
            // Restoring in finally keeps a failed assertion from leaking the gate into later
            // tests.
            SdkSteps.restoreInitConfig("showRealNameAuthType", 1);
        }
    }

    @Test
    public void secondGuestLoginOpensBindPhone() {
        SdkSteps.setInitConfig("autoShowBindPhone", "true");
        try {
            MainActivity game = SdkSteps.startGame();
            SdkSteps.guestLogin(game);
            // Starts from the first guest login are dropped, so screen finds the bind page opened
            // by the second.
            SdkSteps.skipStarts();
            SdkSteps.guestLogin(game);
            // screen returns null if no bind page opens within 10 s, failing the assert.
            BaseContentActivity bind = SdkSteps.screen(BaseContentActivity.Type_Bind);
            assertTrue(SdkSteps.top(bind) instanceof SdkBindPhoneFragment);
        } finally {
            SdkSteps.restoreInitConfig("autoShowBindPhone", "false");
        }
    }

    @Test
    public void realNameBeforePay() {
        SdkSteps.setInitConfig("showRealNameAuthBeforePay", 2);
        try {
            MainActivity game = SdkSteps.startGame();
            SdkSteps.quickRegister(game);
            SdkSteps.skipStarts();
            HLAccountSDK.beforePay(game, payCallback);
            // The controller is kept so the page can go through pause, stop and destroy as Android
            // would take it.
            ActivityController<BaseContentActivity> page = SdkSteps.screenController(BaseContentActivity.Type_RealNameAuth);
            // The pay check stays unanswered while the form is open.
            assertNull(payCheck[0]);
            SdkSteps.type(page.get(), R.id.hl_real_name, "王五");
            SdkSteps.type(page.get(), R.id.hl_identity_card, "11010519491231002X");
            SdkSteps.click(page.get(), R.id.hl_Submit);
            Harness.waitFor(() -> page.get().isFinishing(), 10000);
            // The answer is asserted only after destroy, so an answer given at any point up to the
            // page's teardown passes.
            page.pause().stop().destroy();
            assertEquals("ok", payCheck[0]);
        } finally {
            SdkSteps.restoreInitConfig("showRealNameAuthBeforePay", 0);
        }
    }

    @Test
    public void guestMustBindPhoneBeforePay() {
        SdkSteps.setInitConfig("showUpgradeAccountBeforePay", 1);
        try {
            MainActivity game = SdkSteps.startGame();
            SdkSteps.guestLogin(game);
            SdkSteps.skipStarts();
            HLAccountSDK.beforePay(game, payCallback);
            ActivityController<BaseContentActivity> page = SdkSteps.screenController(BaseContentActivity.Type_Bind);
            assertTrue(SdkSteps.top(page.get()) instanceof SdkBindPhoneFragment);
            // Closing the bind screen without binding must fail the check with the
            // onPayCheckFinish string.
            SdkSteps.click(page.get(), R.id.Hl_Sdk_Close2);
            page.pause().stop().destroy();
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.hl_java_code_onPayCheckFinish), payCheck[0]);
        } finally {
            SdkSteps.restoreInitConfig("showUpgradeAccountBeforePay", 0);
        }
    }

    @Test
    public void activationCodeIsRefused() {
        // The server then asks for an activation code for this phone, so the login stops at the
        // code screen.
        SdkServer.markUnActive("13900001372");
        MainActivity game = SdkSteps.startGame();
        BaseContentActivity login = SdkSteps.openLogin(game);
        SdkSteps.type(login, R.id.hl_login_edit_account, "13900001372");
        SdkSteps.enterCode(login, "13900001372");
        SdkSteps.click(login, R.id.hl_Submit);
        BaseContentActivity code = SdkSteps.screen(BaseContentActivity.Type_AuthorCode);
        assertTrue(SdkSteps.top(code) instanceof SdkAuthorizationCodeFragment);
        // A code the server does not accept; the expected toast text follows.
        SdkSteps.type(code, R.id.hl_quick_edit, "A13B-CODE-0001");
        SdkSteps.click(code, R.id.hl_auth);
        Harness.waitFor(() -> "激活码无效".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000);
        assertEquals("激活码无效", ShadowToast.getTextOfLatestToast());
        // The refused code neither logs in nor leaves the code screen.
        assertNull(Harness.last(5));
        assertTrue(SdkSteps.top(code) instanceof SdkAuthorizationCodeFragment);
    }

    @Test
    public void loginCalledTwiceBeforeTheConfigArrivesOpensOnePage() {
        MainActivity game = SdkSteps.startGame();
        // Forces the init config to be applied again, so both login calls happen before it
        // arrives.
        SdkSteps.reloadInitConfigAtNextLogin();
        HLAccountSDK.login(game, "");
        HLAccountSDK.login(game, "");
        assertNotNull(SdkSteps.screen(BaseContentActivity.Type_Phone_Regiest_login));
        // Waiting 1.5 s and then finding no further start shows that the second call opened
        // nothing.
        Harness.waitFor(() -> false, 1500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void tappedGuestToastOpensRealNameOnceAfterTheBind() {
        SdkSteps.setInitConfig("showRealNameAuthAfterLogin", 2);
        try {
            MainActivity game = SdkSteps.startGame();
            SdkSteps.guestLogin(game);
            // Taps the toast dialog shown after the guest login.
            ShadowDialog.getLatestDialog().findViewById(R.id.id_login_toast).performClick();
            SdkSteps.skipStarts();
            // The first call opens the real-name screen and the second must open none, so the
            // prompt appears once.
            ShowLoginToastUtil.tryAlertRealName(game);
            assertEquals(BaseContentActivity.Type_RealNameAuth,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("type", 0));
            ShowLoginToastUtil.tryAlertRealName(game);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            SdkSteps.restoreInitConfig("showRealNameAuthAfterLogin", 1);
        }
    }
}
