/*
 * Exercises the head login screen and the pages reached from it: guest trial login, quick
 * register, registration by name or by phone, password recovery by SMS, guest recovery by code,
 * and edge cases in opening the screen. Tests drive views by id through SdkSteps, read the login
 * the game gets through login5 or Screens.waitLogin, and confirm server state directly with
 * Screens.post calls to the .hl endpoints. SDK state a test changes, such as HLAccountSDK fields,
 * channelInfo and init config, is restored in finally blocks.
 */
package com.belrevex.sdk.fragment;

import static com.belrevex.sdk.SdkSteps.click;
import static com.belrevex.sdk.SdkSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belrevex.sdk.SdkSteps;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.belrevex.sdk.model.BELREVEXChannelInfo;
import com.belrevex.sdk.service.BelrevexService;
import com.belrevex.sdk.utils.AccountManager;
import com.game.channel.hl.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;

import standin.SdkServer;

/** The head screen (BaseContentActivity type 0): guest trial, quick register, registration, recovery. */
@RunWith(RobolectricTestRunner.class)
public class HeadScreenTest {

    /** The head screen's account login page (SdkLoginBelrevexFragment), where the other entries are. */
    private static BaseContentActivity loginPage() {
        // Clicking the Belrevex login entry moves the head screen to its account login page.
        BaseContentActivity screen = Screens.headScreen(SdkSteps.startGame());
        click(screen, R.id.hl_Belrevex_Login);
        return screen;
    }

    /** The account shown by the save-account dialog on the game screen. */
    private static String savedAccountShown() {
        // The latest dialog is taken to be the save-account dialog; the assert fails if it is not
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.hl_account)).getText().toString();
    }

    @Test
    public void guestTrialLogin() throws Exception {
        // The login config always turns quick register on (HLAccountSDK.initConfig), which puts the
        // quick-register button where the trial button is; the trial button shows when it is off.
        Field quickRegister = HLAccountSDK.class.getDeclaredField("quickRegister");
        // The field is private, so reflection makes it writable.
        quickRegister.setAccessible(true);
        MainActivity game = SdkSteps.startGame();
        SdkSteps.openLogin(game);
        BaseContentActivity screen;
        try {
            // Quick register is off only while the login screen is built, then turned back on for
            // later tests.
            quickRegister.set(HLAccountSDK.instance, false);
            BaseContentActivity.start(game, BaseContentActivity.Type_Login);
            screen = SdkSteps.screen(BaseContentActivity.Type_Login);
        } finally {
            quickRegister.set(HLAccountSDK.instance, true);
        }
        click(screen, R.id.hl_trialLogin);
        JSONObject login = SdkSteps.login5();
        // Trial logins produce a guest name with the 游客 prefix.
        assertTrue(login.getString("name").startsWith("游客"));
        Dialog recovery = ShadowDialog.getLatestDialog();
        // After a trial login the latest dialog is the recovery-code one, recognised by its commit
        // button.
        assertNotNull(recovery.findViewById(R.id.hl_commit));
    }

    @Test
    public void quickRegisterLogsInAndOffersToSaveTheAccount() {
        BaseContentActivity screen = Screens.headScreen(SdkSteps.startGame());
        click(screen, R.id.hl_quickRegister);
        String name = SdkSteps.login5().getString("name");
        // Quick register gives names with an hl prefix, and the same name must show in the save
        // dialog.
        assertTrue(name.startsWith("hl"));
        assertEquals(name, savedAccountShown());
    }

    @Test
    public void registerByAccountName() {
        BaseContentActivity screen = loginPage();
        click(screen, R.id.hl_regist_name);
        type(screen, R.id.hl_login_edit_account, "a13a_reg");
        type(screen, R.id.hl_login_edit_pwd, "secret1");
        click(screen, R.id.hl_Submit);
        assertEquals("a13a_reg", SdkSteps.login5().getString("name"));
        assertEquals("a13a_reg", savedAccountShown());
    }

    @Test
    public void registerByPhoneWithCodeAndPassword() {
        String phone = "13800004001";
        BaseContentActivity screen = loginPage();
        click(screen, R.id.hl_regist_phone);
        type(screen, R.id.hl_login_edit_account, phone);
        SdkSteps.enterCode(screen, phone);
        type(screen, R.id.hl_login_edit_pwd, "secret1");
        click(screen, R.id.hl_Submit);
        assertEquals(phone, SdkSteps.login5().getString("name"));
        // Signing in straight at the server with the chosen password shows that the password was
        // stored with the account.
        assertTrue(Screens.post("/login/passportAuth.hl", "passport=" + phone + "&password=secret1", null).getBooleanValue("success"));
    }

    @Test
    public void findPasswordBySmsCode() {
        String phone = "13800005001";
        // Registers the phone with oldpass1 first, fetching a code and then using it, so there is
        // an account whose password can be reset.
        Screens.post("/login/getRegisterCode.hl", "mobile=" + phone, null);
        Screens.post("/login/registerByCode2.hl", "mobile=" + phone + "&code=" + SdkServer.smsCode(phone) + "&password=oldpass1", null);

        BaseContentActivity screen = loginPage();
        click(screen, R.id.hl_pwd_forget);
        type(screen, R.id.hl_login_edit_account, phone);
        SdkSteps.enterCode(screen, phone);
        type(screen, R.id.hl_login_edit_pwd, "newpass1");
        click(screen, R.id.hl_Submit);
        assertEquals(phone, SdkSteps.login5().getString("name"));
        // newpass1 now signs in at the server, so the reset reached it.
        assertTrue(Screens.post("/login/passportAuth.hl", "passport=" + phone + "&password=newpass1", null).getBooleanValue("success"));
    }

    @Test
    public void findGuestAccountByRecoveryCode() {
        // A guest made by a direct trial-login call; its extendInfo holds the codeId and codeValue
        // the recovery page asks for.
        JSONObject guest = Screens.post("/login/trialLogin.hl", "channelId=1", "a13a-other-device").getJSONObject("value");
        JSONObject ext = guest.getJSONObject("extendInfo");

        BaseContentActivity screen = loginPage();
        click(screen, R.id.hl_find_guest);
        type(screen, R.id.hl_recovery_id, ext.getString("codeId"));
        type(screen, R.id.hl_recovery_code, ext.getString("codeValue"));
        click(screen, R.id.hl_Submit);
        // A matching uid shows that recovery signed into that guest rather than making a new one.
        assertEquals(guest.getString("uid"), SdkSteps.login5().getString("uid"));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.hl_enter_game));
    }

    @Test
    public void newGuestAfterAReturningLoginIsAFirstTrial() {
        // autoShowBindPhone is switched on so the loop below can see whether the guest login opens
        // the bind screen.
        SdkSteps.setInitConfig("autoShowBindPhone", "true");
        try {
            MainActivity game = SdkSteps.startGame();
            Screens.register("a13g_back", "secret1");
            AccountLoginTest.logIn(SdkSteps.openLogin(game), "a13g_back", "secret1");
            // Waits for the first login; the next openLogin signs the saved account in again,
            // awaited as login 2.
            Screens.waitLogin(1);
            SdkSteps.openLogin(game);
            Screens.waitLogin(2);
            game.LogoutSdk();
            BaseContentActivity screen = SdkSteps.openLogin(game);
            click(screen, R.id.hl_sdk_other_login);
            SdkSteps.skipStarts();
            click(screen, R.id.hl_sdk_quick_login);
            assertTrue(Screens.waitLogin(3).getString("name").startsWith("游客"));
            Intent started;
            // Drains every activity the app started and fails if any is the bind screen; an intent
            // with no type extra reads as 0.
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                assertNotEquals(BaseContentActivity.Type_Bind, started.getIntExtra("type", 0));
            }
        } finally {
            SdkSteps.restoreInitConfig("autoShowBindPhone", "false");
        }
    }

    @Test
    public void withoutChannelInfoTheScreenCloses() {
        MainActivity game = SdkSteps.startGame();
        SdkSteps.openLogin(game);
        BELREVEXChannelInfo info = HLAccountSDK.instance.channelInfo;
        BaseContentActivity screen;
        try {
            HLAccountSDK.instance.channelInfo = null;
            BaseContentActivity.start(game, BaseContentActivity.Type_Login);
            // Created and started only: Android resumes no activity that finished while starting.
            screen = Robolectric.buildActivity(BaseContentActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create().start().get();
        } finally {
            // channelInfo is restored before the assert, so a failure does not leave it null for
            // later tests.
            HLAccountSDK.instance.channelInfo = info;
        }
        // The screen finishes itself while being created or started when channelInfo is null.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lastLoginByAccountWithNoAccountLeftShowsTheEntries() {
        MainActivity game = SdkSteps.startGame();
        SdkSteps.openLogin(game);
        AccountManager.storeLoginType(0); // left by an account login whose saved account was deleted
        BaseContentActivity.start(game, BaseContentActivity.Type_Login);
        BaseContentActivity screen = SdkSteps.screen(BaseContentActivity.Type_Login);
        // The account-login entry must stay visible with login type 0 stored and no saved account.
        assertEquals(View.VISIBLE, SdkSteps.view(screen, R.id.hl_Belrevex_Login).getVisibility());
    }

    @Test
    public void accountListOpensAgainAfterATouchOutsideClosedIt() {
        MainActivity game = SdkSteps.startGame();
        SdkSteps.smsLogin(game, "13800004002");
        game.LogoutSdk();
        BaseContentActivity screen = Screens.headScreen(game);
        click(screen, R.id.more_user);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss(); // the touch outside
        // The second click must show the list again after the first one was dismissed.
        click(screen, R.id.more_user);
        PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(list.isShowing());
    }

    @Test
    public void initDataLoginShowsTheSavedAccount() {
        MainActivity game = SdkSteps.startGame();
        SdkSteps.smsLogin(game, "13800004003");
        // The head layout is inflated with no parent and handed to the fragment directly, with no
        // BaseContentActivity involved.
        View head = game.getLayoutInflater().inflate(R.layout.hl_sdk_login_head, null);
        SdkInitDataLoginFragment login = new SdkInitDataLoginFragment(game, head);
        // initData then dynamicShow, in that order, before the views are read.
        login.initData();
        login.dynamicShow();
        assertEquals("13800004003", ((TextView) head.findViewById(R.id.hl_login_edit_account)).getText().toString());
        // With a saved account the quick-register button is hidden.
        assertEquals(View.GONE, head.findViewById(R.id.hl_quickRegister).getVisibility());
    }

    @Test
    public void resetPasswordAskedWithoutProgressDialogShowsNone() {
        BaseContentActivity screen = loginPage();
        // The latest dialog before the call; had the call shown a progress dialog, it would differ
        // from this one.
        Dialog before = ShadowDialog.getLatestDialog();
        // False is the flag for no progress dialog; the empty map and empty callbacks only let the
        // call run.
        BelrevexService.resetPassword(screen, new HashMap<String, Object>(), false, new BelrevexService.HttpResult() {
            @Override
            public void onSuccess(String message) {
            }

            @Override
            public void onFail(String message) {
            }
        });
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
