/*
 * Tests the user centre and the screens it opens under Robolectric. Each test logs in a phone
 * number or quick-registers, opens the centre through SdkSteps.userCentre, clicks a button, and
 * drives the fragment that button opens. Results are checked in HLAccountSDK.instance's response
 * and channelInfo, in toasts, or in messages sent to the game. Server replies arrive
 * asynchronously, so results are polled with Harness.waitFor for up to 10 seconds, while the
 * countdown and long-press tests move the main looper's clock by hand. One test sets the private
 * isOversea flag by reflection and puts it back in a finally block.
 */
package com.belrevex.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.sdk.SdkSteps;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.belrevex.sdk.callback.RealNameCallBack;
import com.belrevex.sdk.channel.Constants;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;
import com.game.channel.hl.Harness;
import com.game.channel.hl.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.SdkServer;

/** The user centre (HLAccountSDK.accountManage, type 1) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    /**
     * Expected toast texts are resolved from the app's string resources, so the asserts follow
     * whatever text the resources hold.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void bindPhone() {
        MainActivity game = SdkSteps.startGame();
        SdkSteps.quickRegister(game);
        BaseContentActivity centre = SdkSteps.userCentre();
        SdkSteps.click(centre, R.id.hl_sdk_bind_phone);
        // The bind-phone form opens as the top fragment inside the centre's own activity.
        assertTrue(SdkSteps.top(centre) instanceof SdkBindPhoneFragment);
        SdkSteps.type(centre, R.id.hl_login_edit_account, "13900001361");
        SdkSteps.enterCode(centre, "13900001361");
        SdkSteps.skipStarts();
        SdkSteps.click(centre, R.id.hl_Submit);
        // The bind finishes asynchronously. The test waits for response.isBindPhone, then checks
        // that channelInfo holds the new phone and that a real-name screen (Type_RealNameAuth) was
        // started after the bind.
        Harness.waitFor(() -> HLAccountSDK.instance.response.isBindPhone(), 10000);
        assertEquals("13900001361", HLAccountSDK.instance.channelInfo.getUserLoginInfo().getPhone());
        BaseContentActivity realName = SdkSteps.screen(BaseContentActivity.Type_RealNameAuth);
        assertTrue(SdkSteps.top(realName) instanceof SdkRealNameAuthFragment);
    }

    @Test
    public void replacePhoneInTwoSteps() {
        MainActivity game = SdkSteps.startGame();
        SdkSteps.smsLogin(game, "13900001363");
        BaseContentActivity centre = SdkSteps.userCentre();
        SdkSteps.click(centre, R.id.hl_sdk_replace_phone);
        assertTrue(SdkSteps.top(centre) instanceof SdkReplacePhone1Fragment);
        // Step one confirms the current phone with a code. The second form appears only after the
        // server accepts that code, which is why the test waits for it.
        SdkSteps.enterCode(centre, "13900001363");
        SdkSteps.click(centre, R.id.hl_Submit);
        Harness.waitFor(() -> SdkSteps.top(centre) instanceof SdkReplacePhone2Fragment, 10000);
        SdkSteps.type(centre, R.id.hl_login_edit_account, "13900001364");
        SdkSteps.enterCode(centre, "13900001364");
        SdkSteps.click(centre, R.id.hl_Submit);
        // The wait is on the stored phone changing, and only then are the success toast and the
        // value asserted.
        Harness.waitFor(() -> "13900001364".equals(HLAccountSDK.instance.channelInfo.getUserLoginInfo().getPhone()), 10000);
        assertEquals(text(R.string.hl_phone_update_success), ShadowToast.getTextOfLatestToast());
        assertEquals("13900001364", HLAccountSDK.instance.channelInfo.getUserLoginInfo().getPhone());
    }

    @Test
    public void realNameWithAValidIdIsStoredWithItsAge() {
        MainActivity game = SdkSteps.startGame();
        SdkSteps.smsLogin(game, "13900001365");
        BaseContentActivity centre = SdkSteps.userCentre();
        SdkSteps.click(centre, R.id.hl_sdk_change_id);
        SdkSteps.type(centre, R.id.hl_real_name, "张三");
        SdkSteps.type(centre, R.id.hl_identity_card, "11010519491231002X");
        SdkSteps.click(centre, R.id.hl_Submit);
        BelrevexUserLoginResponse response = HLAccountSDK.instance.response;
        assertTrue(Harness.waitFor(response::isAuthentication, 10000));
        assertTrue(response.isAdult());
        assertEquals(Constants.IDENTITY_TYPE_CHINA.intValue(), response.getIdentityCardType());
        // The stored ID is masked, keeping the first 3 and last 4 characters: 11010519491231002X
        // becomes 110****002X.
        assertEquals("110****002X", response.getIdentityCard());

        Object[] lookup = new Object[1];
        // The callback's first extra is a JSON string. It is written into a one-element array
        // because a lambda may only capture effectively final locals.
        HLAccountSDK.queryRealNameStatusAndAge(game, (code, ok, extras) -> lookup[0] = extras[0]);
        Harness.waitFor(() -> lookup[0] != null, 10000);
        // The expected age is the number of whole years from 1949-12-31 to today, computed at run
        // time so the assert stays right as the date moves on.
        int age = Period.between(LocalDate.of(1949, 12, 31), LocalDate.now()).getYears();
        assertEquals(age, JSON.parseObject((String) lookup[0]).getIntValue("age"));
    }

    @Test
    public void realNameWithAnInvalidIdIsRefusedOnTheScreen() {
        MainActivity game = SdkSteps.startGame();
        SdkSteps.smsLogin(game, "13900001366");
        BaseContentActivity centre = SdkSteps.userCentre();
        SdkSteps.click(centre, R.id.hl_sdk_change_id);
        SdkSteps.type(centre, R.id.hl_real_name, "张三");
        // This number differs from the accepted one only in its last character. It is refused on
        // the device: a toast appears, authentication stays false, and the form stays on top.
        SdkSteps.type(centre, R.id.hl_identity_card, "110105194912310021");
        SdkSteps.click(centre, R.id.hl_Submit);
        assertEquals(text(R.string.hl_input_real_card_number), ShadowToast.getTextOfLatestToast());
        assertFalse(HLAccountSDK.instance.response.isAuthentication());
        assertTrue(SdkSteps.top(centre) instanceof SdkRealNameAuthFragment);
    }

    @Test
    public void logoutTellsUnity() {
        MainActivity game = SdkSteps.startGame();
        SdkSteps.smsLogin(game, "13900001367");
        BaseContentActivity centre = SdkSteps.userCentre();
        SdkSteps.click(centre, R.id.hl_sdk_logout);
        // Logout sends message code 7 to the game and clears the logged-in state.
        assertNotNull(Harness.waitUnity(7));
        assertFalse(HLAccountSDK.isLogined());
    }

    @Test
    public void codeCountdownStopsWhenTheBindScreenCloses() {
        MainActivity game = SdkSteps.startGame();
        SdkSteps.quickRegister(game);
        BaseContentActivity centre = SdkSteps.userCentre();
        SdkSteps.click(centre, R.id.hl_sdk_bind_phone);
        SdkSteps.type(centre, R.id.hl_login_edit_account, "13900001368");
        // The countdown view is taken before the code is requested so its text can still be read
        // after the screen closes.
        TextView countdown = (TextView) SdkSteps.view(centre, R.id.hl_yzm_djs);
        SdkSteps.enterCode(centre, "13900001368");
        Harness.waitFor(() -> countdown.getVisibility() == View.VISIBLE, 10000);
        String shown = countdown.getText().toString();
        SdkSteps.click(centre, R.id.Hl_Sdk_Close2);
        // Five seconds are run on the main looper after the close. If the countdown kept ticking,
        // its text would differ from what was shown at the close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(shown, countdown.getText().toString());
    }

    @Test
    public void overseaChangeOfTheBoundEmail() throws Exception {
        String phone = "13900001372";
        MainActivity game = SdkSteps.startGame();
        // The account is prepared straight against the server: a code login for the phone, then an
        // email bound in the phone slot using the session's uid and accessToken. SdkServer.smsCode
        // returns the code the server issued for each address.
        Screens.post("/login/getRegisterCode2.hl", "mobile=" + phone, null);
        JSONObject user = Screens.post("/login/loginByCode.hl", "mobile=" + phone + "&code=" + SdkServer.smsCode(phone), null).getJSONObject("value");
        String session = "uid=" + user.getString("uid") + "&accessToken=" + user.getString("accessToken");
        Screens.post("/login/getBindPhoneCode.hl", session + "&mobile=old1372@example.com", null);
        Screens.post("/login/bindPhoneWithPassword.hl", session + "&phone=old1372@example.com&code=" + SdkServer.smsCode("old1372@example.com"), null);
        SdkSteps.smsLogin(game, phone);
        // isOversea is private, so it is set by reflection on the shared instance. The finally
        // block puts it back even when an assert fails.
        Field oversea = HLAccountSDK.class.getDeclaredField("isOversea");
        oversea.setAccessible(true);
        oversea.set(HLAccountSDK.instance, true);
        try {
            BaseContentActivity centre = SdkSteps.userCentre();
            SdkSteps.click(centre, R.id.hl_sdk_replace_phone);
            SdkSteps.enterCode(centre, "old1372@example.com");
            SdkSteps.click(centre, R.id.hl_Submit);
            Harness.waitFor(() -> SdkSteps.top(centre) instanceof SdkReplacePhone2Fragment, 10000);
            TextView address = (TextView) SdkSteps.view(centre, R.id.hl_login_edit_account);
            // Only the input class bits are compared. In oversea mode the new-address field must
            // take plain text rather than a phone number.
            assertEquals(InputType.TYPE_CLASS_TEXT, address.getInputType() & InputType.TYPE_MASK_CLASS);
            address.setText("new1372@example.com");
            SdkSteps.enterCode(centre, "new1372@example.com");
            SdkSteps.click(centre, R.id.hl_Submit);
            Harness.waitFor(() -> text(R.string.hl_phone_update_success).equals(ShadowToast.getTextOfLatestToast()), 10000);
            // The new address must be stored as the email while the phone stays as it was.
            assertEquals("new1372@example.com", HLAccountSDK.instance.channelInfo.getUserLoginInfo().getEmail());
            assertEquals(phone, HLAccountSDK.instance.channelInfo.getUserLoginInfo().getPhone());
        } finally {
            oversea.set(HLAccountSDK.instance, false);
        }
    }

    @Test
    public void realNameCallerHearsOnceWhenTheScreenClosesUnverified() {
        MainActivity game = SdkSteps.startGame();
        SdkSteps.smsLogin(game, "13900001373");
        List<String> heard = new ArrayList<>();
        // The callback is set on the fragment class, not on one screen, so it is registered before
        // the centre is opened.
        SdkRealNameAuthFragment.setCallBack(new RealNameCallBack() {
            @Override
            public void onSuccess(boolean isAuthentication, boolean isAdult, int identityCardType, Integer age, String idCard, String name) {
                heard.add("success");
            }

            @Override
            public void onFail(String msg) {
                heard.add("fail");
            }
        });
        BaseContentActivity centre = SdkSteps.userCentre();
        SdkSteps.click(centre, R.id.hl_sdk_change_id);
        // The first real-name screen is closed without verifying, then a second one succeeds. The
        // caller must hear exactly one fail and no success afterwards.
        SdkSteps.click(centre, R.id.Hl_Sdk_Close2);
        SdkSteps.click(centre, R.id.hl_sdk_change_id);
        SdkSteps.type(centre, R.id.hl_real_name, "张三");
        SdkSteps.type(centre, R.id.hl_identity_card, "11010519491231002X");
        SdkSteps.click(centre, R.id.hl_Submit);
        assertTrue(Harness.waitFor(HLAccountSDK.instance.response::isAuthentication, 10000));
        assertEquals(Collections.singletonList("fail"), heard);
    }

    @Test
    public void longPressOnTheHeadOnlyCopiesTheDeviceId() {
        MainActivity game = SdkSteps.startGame();
        SdkSteps.smsLogin(game, "13900001374");
        BaseContentActivity centre = SdkSteps.userCentre();
        View head = SdkSteps.view(centre, R.id.hl_iv_head);
        Dialog before = ShadowDialog.getLatestDialog();
        // Six presses are made, each held 100 ms past the long-press timeout and then released.
        // Repeated presses must only show the device-id copy toast and open no new dialog.
        for (int i = 0; i < 6; i++) {
            head.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
            head.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text(R.string.hl_udid_copy_success), ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
