/*
 * Covers account-and-password login reached from the phone screen: a registered account logs in
 * and its name reaches the game, a wrong password shows the server's toast with nothing recorded
 * under 5, an empty password is stopped on the device with a prompt, and the current fragment is
 * the page on top. The logIn helper is shared with HeadScreenTest.
 */
package com.belrevex.sdk.fragment;

import static com.belrevex.sdk.SdkSteps.click;
import static com.belrevex.sdk.SdkSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.belrevex.sdk.SdkSteps;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.game.channel.hl.Harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Account + password login, reached from the phone screen's account-login entry. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    /** Goes from the phone screen to its account login and logs in there. */
    static void logIn(BaseContentActivity screen, String account, String password) {
        // The entry click must come first, since the account and password fields are on the page
        // it opens.
        click(screen, R.id.hl_sdk_user_login);
        type(screen, R.id.hl_login_edit_account, account);
        type(screen, R.id.hl_login_edit_pwd, password);
        click(screen, R.id.hl_Login);
    }

    @Test
    public void accountAndPasswordLogIn() {
        Screens.register("a13a_login", "secret1");
        logIn(SdkSteps.openLogin(SdkSteps.startGame()), "a13a_login", "secret1");
        assertEquals("a13a_login", SdkSteps.login5().getString("name"));
    }

    @Test
    public void wrongPasswordGivesServerMessage() {
        Screens.register("a13a_wrongpw", "secret1");
        logIn(SdkSteps.openLogin(SdkSteps.startGame()), "a13a_wrongpw", "secret2");
        Harness.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // Harness.last(5) stays null, so the failed attempt recorded nothing under 5.
        assertNull(Harness.last(5));
    }

    @Test
    public void emptyFieldAsksForBoth() {
        BaseContentActivity screen = SdkSteps.openLogin(SdkSteps.startGame());
        // An empty password alone is enough to get the prompt that asks for both fields.
        logIn(screen, "a13a_login", "");
        assertEquals(screen.getString(R.string.hl_input_account_password), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void currentFragmentIsTheScreenShown() {
        BaseContentActivity screen = SdkSteps.openLogin(SdkSteps.startGame());
        click(screen, R.id.hl_sdk_user_login);
        // Compares by identity: getCurrentFragment must return the very fragment on top after the
        // click.
        assertSame(SdkSteps.top(screen), screen.getCurrentFragment());
    }
}
