package com.belrevex.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.belrevex.sdk.SdkSteps;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.belrevex.sdk.channel.Constants;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;
import com.game.channel.hl.Harness;
import com.game.channel.hl.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;

/** The user centre (HLAccountSDK.accountManage, type 1) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void bindPhone() {
        MainActivity game = SdkSteps.startGame();
        SdkSteps.quickRegister(game);
        BaseContentActivity centre = SdkSteps.userCentre();
        SdkSteps.click(centre, R.id.hl_sdk_bind_phone);
        assertTrue(SdkSteps.top(centre) instanceof SdkBindPhoneFragment);
        SdkSteps.type(centre, R.id.hl_login_edit_account, "13900001361");
        SdkSteps.enterCode(centre, "13900001361");
        SdkSteps.skipStarts();
        SdkSteps.click(centre, R.id.hl_Submit);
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
        SdkSteps.enterCode(centre, "13900001363");
        SdkSteps.click(centre, R.id.hl_Submit);
        Harness.waitFor(() -> SdkSteps.top(centre) instanceof SdkReplacePhone2Fragment, 10000);
        SdkSteps.type(centre, R.id.hl_login_edit_account, "13900001364");
        SdkSteps.enterCode(centre, "13900001364");
        SdkSteps.click(centre, R.id.hl_Submit);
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
        assertEquals("110****002X", response.getIdentityCard());

        Object[] lookup = new Object[1];
        HLAccountSDK.queryRealNameStatusAndAge(game, (code, ok, extras) -> lookup[0] = extras[0]);
        Harness.waitFor(() -> lookup[0] != null, 10000);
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
        assertNotNull(Harness.waitUnity(7));
        assertFalse(HLAccountSDK.isLogined());
    }
}
