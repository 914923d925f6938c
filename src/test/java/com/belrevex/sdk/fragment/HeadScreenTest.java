package com.belrevex.sdk.fragment;

import static com.belrevex.sdk.fragment.Screens.click;
import static com.belrevex.sdk.fragment.Screens.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.game.channel.hl.Harness;
import com.game.channel.hl.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import standin.SdkServer;

/** The head screen (BaseContentActivity type 0): guest trial, quick register, registration, recovery. */
@RunWith(RobolectricTestRunner.class)
public class HeadScreenTest {

    /**
     * Unity's LoginSdk loads the login config and starts a login; the head screen (type 0) is then
     * opened for that login in place of the type 5 screen (nothing in the SDK opens type 0 itself).
     */
    private static BaseContentActivity headScreen() {
        MainActivity game = Screens.startGame();
        Screens.startLogin(game);
        BaseContentActivity.start(game, 0);
        return Screens.launch(0);
    }

    /** The head screen's account login page (SdkLoginBelrevexFragment), where the other entries are. */
    private static BaseContentActivity loginPage() {
        BaseContentActivity screen = headScreen();
        click(screen, R.id.hl_Belrevex_Login);
        return screen;
    }

    /** The account shown by the save-account dialog on the game screen. */
    private static String savedAccountShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.hl_account)).getText().toString();
    }

    @Test
    public void guestTrialLogin() throws Exception {
        // The login config always turns quick register on (HLAccountSDK.initConfig), which puts the
        // quick-register button where the trial button is; the trial button shows when it is off.
        Field quickRegister = HLAccountSDK.class.getDeclaredField("quickRegister");
        quickRegister.setAccessible(true);
        BaseContentActivity screen;
        try {
            MainActivity game = Screens.startGame();
            Screens.startLogin(game);
            quickRegister.set(HLAccountSDK.instance, false);
            BaseContentActivity.start(game, 0);
            screen = Screens.launch(0);
        } finally {
            quickRegister.set(HLAccountSDK.instance, true);
        }
        click(screen, R.id.hl_trialLogin);
        JSONObject login = Screens.waitLogin(1);
        assertTrue(login.getString("name").startsWith("游客"));
        Dialog recovery = ShadowDialog.getLatestDialog();
        assertNotNull(recovery.findViewById(R.id.hl_commit));
    }

    @Test
    public void quickRegisterLogsInAndOffersToSaveTheAccount() {
        BaseContentActivity screen = headScreen();
        click(screen, R.id.hl_quickRegister);
        String name = Screens.waitLogin(1).getString("name");
        assertTrue(name.startsWith("hl"));
        assertEquals(name, savedAccountShown());
    }

    @Test
    public void registerByAccountName() {
        BaseContentActivity screen = loginPage();
        click(screen, R.id.hl_regist_name);
        fill(screen, R.id.hl_login_edit_account, "a13a_reg");
        fill(screen, R.id.hl_login_edit_pwd, "secret1");
        click(screen, R.id.hl_Submit);
        assertEquals("a13a_reg", Screens.waitLogin(1).getString("name"));
        assertEquals("a13a_reg", savedAccountShown());
    }

    @Test
    public void registerByPhoneWithCodeAndPassword() {
        String phone = "13800004001";
        BaseContentActivity screen = loginPage();
        click(screen, R.id.hl_regist_phone);
        fill(screen, R.id.hl_login_edit_account, phone);
        click(screen, R.id.hl_yzm_btn);
        Harness.waitFor(() -> SdkServer.smsCode(phone) != null, 5000);
        fill(screen, R.id.hl_yzm_editText, SdkServer.smsCode(phone));
        fill(screen, R.id.hl_login_edit_pwd, "secret1");
        click(screen, R.id.hl_Submit);
        assertEquals(phone, Screens.waitLogin(1).getString("name"));
        assertTrue(Screens.post("/login/passportAuth.hl", "passport=" + phone + "&password=secret1", null).getBooleanValue("success"));
    }

    @Test
    public void findPasswordBySmsCode() {
        String phone = "13800005001";
        Screens.post("/login/getRegisterCode.hl", "mobile=" + phone, null);
        Screens.post("/login/registerByCode2.hl", "mobile=" + phone + "&code=" + SdkServer.smsCode(phone) + "&password=oldpass1", null);

        BaseContentActivity screen = loginPage();
        click(screen, R.id.hl_pwd_forget);
        fill(screen, R.id.hl_login_edit_account, phone);
        click(screen, R.id.hl_yzm_btn);
        Harness.waitFor(() -> SdkServer.smsCode(phone) != null, 5000);
        fill(screen, R.id.hl_yzm_editText, SdkServer.smsCode(phone));
        fill(screen, R.id.hl_login_edit_pwd, "newpass1");
        click(screen, R.id.hl_Submit);
        assertEquals(phone, Screens.waitLogin(1).getString("name"));
        assertTrue(Screens.post("/login/passportAuth.hl", "passport=" + phone + "&password=newpass1", null).getBooleanValue("success"));
    }

    @Test
    public void findGuestAccountByRecoveryCode() {
        JSONObject guest = Screens.post("/login/trialLogin.hl", "channelId=1", "a13a-other-device").getJSONObject("value");
        JSONObject ext = guest.getJSONObject("extendInfo");

        BaseContentActivity screen = loginPage();
        click(screen, R.id.hl_find_guest);
        fill(screen, R.id.hl_recovery_id, ext.getString("codeId"));
        fill(screen, R.id.hl_recovery_code, ext.getString("codeValue"));
        click(screen, R.id.hl_Submit);
        assertEquals(guest.getString("uid"), Screens.waitLogin(1).getString("uid"));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.hl_enter_game));
    }
}
