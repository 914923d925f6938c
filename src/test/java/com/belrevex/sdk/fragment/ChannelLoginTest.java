/*
 * Signs in through QQ, TapTap and WeChat from the login page with each channel's SDK replaced by a
 * test version: the QQ and TapTap helpers are given a signed-in account before the button click,
 * and WeChat's answer is delivered by building WXEntryActivity with a hand-made reply intent. Each
 * test checks the channel fields of the login the game gets, or, for a cancel or a refused
 * request, that the page stays open or a network toast shows and nothing is recorded under 5.
 * Static accounts and config are put back in finally blocks so later tests start from the
 * defaults.
 */
package com.belrevex.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.sdk.SdkSteps;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.game.channel.hl.Harness;
import com.game.channel.hl.MainActivity;
import com.game.channel.hl.wxapi.WXEntryActivity;
import com.taptap.sdk.TapLoginHelper;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** QQ, TapTap and WeChat logins from the login page: each signs in through loginByChannel.hl. */
@RunWith(RobolectricTestRunner.class)
public class ChannelLoginTest {

    @Test
    public void qqLoginReachesUnity() {
        MainActivity game = SdkSteps.startGame();
        BaseContentActivity login = SdkSteps.openLogin(game);
        // The account is set just before the click and cleared right after it, so the sign-in
        // happens within the click and the cancel test sees no account.
        Tencent.setSignInAccount("a13b-qq-openid", "a13b-qq-token");
        try {
            SdkSteps.click(login, R.id.hl_sdk_qq_login);
        } finally {
            Tencent.setSignInAccount(null, null);
        }
        JSONObject user = SdkSteps.login5();
        assertEquals("qq", user.getString("channel"));
        assertEquals("a13b-qq-openid", user.getString("channelUid"));
        // The name comes from the helper's NICKNAME constant, not from the openid.
        assertEquals(Tencent.NICKNAME, user.getString("name"));
    }

    @Test
    public void qqCancelLeavesTheLoginPageOpen() {
        MainActivity game = SdkSteps.startGame();
        BaseContentActivity login = SdkSteps.openLogin(game);
        // No account is set here, so the click gets none back.
        SdkSteps.click(login, R.id.hl_sdk_qq_login);
        // Waits a full second on a condition that never holds, giving any late login time to
        // arrive before the checks.
        Harness.waitFor(() -> false, 1000);
        assertFalse(login.isFinishing());
        assertNull(Harness.last(5));
    }

    @Test
    public void tapTapLoginReachesUnity() {
        MainActivity game = SdkSteps.startGame();
        BaseContentActivity login = SdkSteps.openLogin(game);
        TapLoginHelper.setSignInAccount("a13b-tap-openid", "a13b-tap-token");
        try {
            SdkSteps.click(login, R.id.hl_sdk_tap_login);
        } finally {
            TapLoginHelper.setSignInAccount(null, null);
        }
        JSONObject user = SdkSteps.login5();
        assertEquals("taptap", user.getString("channel"));
    }

    @Test
    public void tapTapLoginSendsTheConfiguredChannel() {
        MainActivity game = SdkSteps.startGame();
        BaseContentActivity login = SdkSteps.openLogin(game);
        // channelInfo belongs to the SDK singleton, so the default taptap value is restored in
        // finally.
        HLAccountSDK.instance.channelInfo.setTap_Channel("taptap_cn");
        TapLoginHelper.setSignInAccount("a13c-tap-openid", "a13c-tap-token");
        try {
            SdkSteps.click(login, R.id.hl_sdk_tap_login);
            assertEquals("taptap_cn", SdkSteps.login5().getString("channel"));
        } finally {
            TapLoginHelper.setSignInAccount(null, null);
            HLAccountSDK.instance.channelInfo.setTap_Channel("taptap");
        }
    }

    @Test
    public void weChatAnswerLogsIn() {
        MainActivity game = SdkSteps.startGame();
        BaseContentActivity login = SdkSteps.openLogin(game);
        // The page hides its WeChat entry when WeChat is missing (as here); the entry's call asks
        // WeChat to sign in, and WeChat then answers WXEntryActivity with an auth code.
        WxLoginFragment.getInstance().login(login);
        // WeChat is not installed under Robolectric, so the call shows the not-installed toast;
        // the test then feeds WeChat's reply straight to the entry activity.
        assertEquals("您还未安装微信客户端！", ShadowToast.getTextOfLatestToast());

        // The reply's code is what must come back as channelUid below.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "a13b-wx-code";
        resp.state = "app_wechat";
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp)).setup();

        JSONObject user = SdkSteps.login5();
        assertEquals("WEIXIN", user.getString("channel"));
        // The auth code itself is sent as the channel uid.
        assertEquals("a13b-wx-code", user.getString("channelUid"));
    }

    @Test
    public void weChatLoginThatCannotReachTheServerIsReported() {
        MainActivity game = SdkSteps.startGame();
        BaseContentActivity login = SdkSteps.openLogin(game);
        WxLoginFragment.getInstance().login(login);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "a13c-wx-code";
        resp.state = "app_wechat";
        String netError = login.getString(R.string.hl_net_work_error);
        // With no API host configured the request is refused before it leaves, as on a failed network.
        BuildPackageInfo info = AbstractChannelInterfaceImpl.buildPackageInfo;
        // The saved object is put back in finally, since later tests read this static.
        AbstractChannelInterfaceImpl.buildPackageInfo = null;
        try {
            Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp)).setup();
            Harness.waitFor(() -> ShadowToast.showedToast(netError), 5000);
        } finally {
            AbstractChannelInterfaceImpl.buildPackageInfo = info;
        }
        assertTrue(ShadowToast.showedToast(netError));
        // The refused request leaves nothing recorded under 5.
        assertNull(Harness.last(5));
    }

    /** The intent WeChat sends back to the app's WXEntryActivity. */
    private static Intent fromWeChat(SendAuth.Resp resp) {
        // The reply's fields go into a bundle that becomes the intent's extras.
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // The same content, version and package go both into their own extras and into the call
        // whose result fills the checksum extra, so the four must change together.
        String content = "weixin://sendresp?appid=wx0000000000000001";
        int sdkVersion = 0x27000D00;
        Intent intent = new Intent();
        intent.putExtras(extras);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", sdkVersion);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("_mmessage_checksum", a.a(content, sdkVersion, "com.tencent.mm"));
        // The command type marks the intent as a send-auth reply.
        intent.putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH);
        return intent;
    }
}
