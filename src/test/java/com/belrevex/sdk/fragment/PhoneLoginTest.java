/*
 * Tests SMS-code login on the phone screen: a correct code logs in, quick game logs in a guest, a
 * malformed number is refused on the device, a wrong code shows the server's message, and a lost
 * network or missing channel info either shows an error or closes the screen. Network loss is made
 * by changing the SDK's API address only for the steps passed to withoutNetwork, then putting it
 * back.
 */
package com.belrevex.sdk.fragment;

import static com.belrevex.sdk.SdkSteps.click;
import static com.belrevex.sdk.SdkSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.sdk.SdkSteps;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.belrevex.sdk.model.BELREVEXChannelInfo;
import com.game.channel.hl.Harness;
import com.game.channel.hl.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.SdkServer;

/** SMS-code login on the phone screen, the first login screen when no account is saved. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    /**
     * Opens the phone screen and types the number; callers then enter a code or click.
     */
    private static BaseContentActivity phoneScreen(String phone) {
        BaseContentActivity screen = SdkSteps.openLogin(SdkSteps.startGame());
        type(screen, R.id.hl_login_edit_account, phone);
        return screen;
    }

    @Test
    public void smsCodeLogsIn() {
        String phone = "13800001001";
        BaseContentActivity screen = phoneScreen(phone);
        SdkSteps.enterCode(screen, phone);
        click(screen, R.id.hl_Submit);
        JSONObject login = SdkSteps.login5();
        // The login must carry a uid and an access token besides the phone as its name.
        assertNotNull(login.getString("uid"));
        assertNotNull(login.getString("accessToken"));
        assertEquals(phone, login.getString("name"));
    }

    @Test
    public void quickGameLogsInTheGuest() {
        click(SdkSteps.openLogin(SdkSteps.startGame()), R.id.hl_sdk_quick_login);
        assertTrue(SdkSteps.login5().getString("name").startsWith("游客"));
    }

    @Test
    public void malformedPhoneSendsNothing() {
        // Ten digits, one fewer than the numbers the other tests use.
        String phone = "1380000100";
        BaseContentActivity screen = phoneScreen(phone);
        click(screen, R.id.hl_yzm_btn);
        Harness.waitFor(() -> false, 500); // time for a server answer, had anything been sent
        assertEquals(screen.getString(R.string.hl_input_correct_phone), ShadowToast.getTextOfLatestToast());
        // No code was stored for this number, so no request reached the server.
        assertNull(SdkServer.smsCode(phone));
    }

    @Test
    public void wrongCodeGivesServerMessage() {
        String phone = "13800001003";
        BaseContentActivity screen = phoneScreen(phone);
        SdkSteps.enterCode(screen, phone);
        // A real code is fetched first so the number has one pending, then the field is
        // overwritten with a wrong one.
        type(screen, R.id.hl_yzm_editText, "000000");
        click(screen, R.id.hl_Submit);
        Harness.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(Harness.last(5));
    }

    /** Runs the steps with the SDK's API address where nothing listens, as with no network. */
    private static void withoutNetwork(Runnable steps) {
        // The address lives on the SDK singleton's package info, so it is restored in finally even
        // if the steps throw.
        BuildPackageInfo info = HLAccountSDK.instance.buildPackageInfo;
        String api = info.getAccessOpenApiUrl();
        try {
            info.setAccessOpenApiUrl("http://127.0.0.1:1/access");
            steps.run();
        } finally {
            info.setAccessOpenApiUrl(api);
        }
    }

    @Test
    public void loginWithoutNetworkGivesError() {
        MainActivity game = SdkSteps.startGame();
        SdkSteps.openLogin(game);
        String error = game.getString(R.string.hl_java_code_community2);
        withoutNetwork(() -> {
            // The screen is started inside the block so its requests use the changed address.
            BaseContentActivity.start(game, BaseContentActivity.Type_Phone_Regiest_login);
            BaseContentActivity screen = SdkSteps.screen(BaseContentActivity.Type_Phone_Regiest_login);
            type(screen, R.id.hl_login_edit_account, "13800001004");
            // A code is typed by hand, since none can be fetched here.
            type(screen, R.id.hl_yzm_editText, "123456");
            click(screen, R.id.hl_Submit);
            Harness.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()), 5000);
        });
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quickGameWithoutNetworkClosesTheScreen() {
        BaseContentActivity screen = SdkSteps.openLogin(SdkSteps.startGame());
        withoutNetwork(() -> {
            click(screen, R.id.hl_sdk_quick_login);
            // Waits for the screen to finish itself after the failed quick login.
            Harness.waitFor(screen::isFinishing, 5000);
        });
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutChannelInfoTheScreenCloses() {
        MainActivity game = SdkSteps.startGame();
        SdkSteps.openLogin(game);
        BELREVEXChannelInfo info = HLAccountSDK.instance.channelInfo;
        BaseContentActivity screen;
        try {
            HLAccountSDK.instance.channelInfo = null;
            BaseContentActivity.start(game, BaseContentActivity.Type_Phone_Regiest_login);
            // The screen is fetched while channelInfo is still null, which is when it closes.
            screen = SdkSteps.screen(BaseContentActivity.Type_Phone_Regiest_login);
        } finally {
            HLAccountSDK.instance.channelInfo = info;
        }
        assertTrue(screen.isFinishing());
    }
}
