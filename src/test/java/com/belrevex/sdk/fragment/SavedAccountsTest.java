/*
 * Tests the saved-account quick-login screen under Robolectric. Each test starts the game and
 * saves one or more logins, either through the account-entry screen or straight through
 * AccountManager. It then logs out, reopens the login screen and checks the shown account name and
 * the login messages that follow. Logins are counted across a test: Screens.waitLogin(n) waits for
 * the n-th login message, so the n passed in must rise in the same order the logins happen.
 * Account rows are reached through rowOf, which opens the more_user popup and lays out its
 * RecyclerView by hand so that view holders exist.
 */
package com.belrevex.sdk.fragment;

import static com.belrevex.sdk.SdkSteps.click;
import static com.belrevex.sdk.SdkSteps.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrevex.sdk.SdkSteps;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.belrevex.sdk.utils.AccountManager;
import com.game.channel.hl.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The quick-login screen (type 5 with saved accounts): its login, auto-login, and the account list. */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountsTest {

    /** Logs in with a new account name and password from the phone screen's account entry, which saves it. */
    private static void logIn(BaseContentActivity screen, String account, int n) {
        // The account is registered on the server first so that the login with the same password
        // that follows is accepted.
        Screens.register(account, "secret1");
        AccountLoginTest.logIn(screen, account, "secret1");
        // n is the number of login messages the test expects once this login is done, so callers
        // pass 1 for their first login, 2 for the next, and so on.
        Screens.waitLogin(n);
    }

    @Test
    public void quickLoginScreenLogsInWithSavedAccount() {
        MainActivity game = SdkSteps.startGame();
        logIn(SdkSteps.openLogin(game), "a13a_saved", 1);
        // Logging out before reopening keeps the saved login from resuming on its own, as
        // savedLoginLogsInAgainAtStart shows. That leaves the quick-login button as the only way
        // to make the second login.
        game.LogoutSdk();
        BaseContentActivity screen = SdkSteps.openLogin(game);
        assertEquals("a13a_saved", text(screen, R.id.hl_login_account_tv));
        click(screen, R.id.hl_sdk_login);
        assertEquals("a13a_saved", Screens.waitLogin(2).getString("name"));
    }

    @Test
    public void savedLoginLogsInAgainAtStart() {
        MainActivity game = SdkSteps.startGame();
        logIn(SdkSteps.openLogin(game), "a13a_auto", 1);
        // There is no logout, so just opening the login screen has to produce login message 2 with
        // the saved name; no button is clicked.
        SdkSteps.openLogin(game);
        assertEquals("a13a_auto", Screens.waitLogin(2).getString("name"));
    }

    @Test
    public void savedGuestLogsInAgain() {
        MainActivity game = SdkSteps.startGame();
        // The guest name is read from the first login message because the flow chooses it, not the
        // test.
        String guest = SdkSteps.guestLogin(game).getString("name");
        game.LogoutSdk();
        BaseContentActivity screen = SdkSteps.openLogin(game);
        click(screen, R.id.hl_sdk_login);
        assertEquals(guest, Screens.waitLogin(2).getString("name"));
    }

    @Test
    public void accountListSwitchesAndDeletes() {
        MainActivity game = SdkSteps.startGame();
        logIn(SdkSteps.openLogin(game), "a13a_first", 1);
        // For n = 2 and 3, each pass logs out, leaves the quick screen through other_login and
        // saves one more account, so three accounts end up saved and the last login is message 3.
        for (int n = 2; n <= 3; n++) {
            game.LogoutSdk();
            BaseContentActivity screen = SdkSteps.openLogin(game);
            click(screen, R.id.hl_sdk_other_login);
            logIn(screen, n == 2 ? "a13a_second" : "a13a_third", n);
        }
        game.LogoutSdk();
        BaseContentActivity screen = SdkSteps.openLogin(game);
        // The most recent login is shown on top after the logout.
        assertEquals("a13a_third", text(screen, R.id.hl_login_account_tv));

        // Row 2 is picked and a13a_first is expected: the rows run from newest to oldest, so with
        // three accounts row 2 is the oldest.
        rowOf(screen, 2).findViewById(R.id.item_text).performClick();
        assertEquals("a13a_first", text(screen, R.id.hl_login_account_tv));
        // Row 1 is a13a_second. Deleting it must drop the count to 2 and leave the picked account
        // shown.
        rowOf(screen, 1).findViewById(R.id.item_del).performClick();
        assertEquals(2, AccountManager.getmCount());
        assertEquals("a13a_first", text(screen, R.id.hl_login_account_tv));

        click(screen, R.id.hl_sdk_login);
        // This is the fourth login message of the test: three from saving the accounts and one
        // from this button.
        assertEquals("a13a_first", Screens.waitLogin(4).getString("name"));
    }

    @Test
    public void accountNamedGuestLogsInByItsName() {
        Screens.register("guest", "secret1");
        MainActivity game = SdkSteps.startGame();
        BaseContentActivity head = Screens.headScreen(game);
        // The account-name login is reached from the head screen instead of through logIn, typing
        // the name guest and its password by hand.
        click(head, R.id.hl_Belrevex_Login);
        type(head, R.id.hl_login_edit_account, "guest");
        type(head, R.id.hl_login_edit_pwd, "secret1");
        click(head, R.id.hl_Login);
        Screens.waitLogin(1);
        game.LogoutSdk();
        BaseContentActivity screen = SdkSteps.openLogin(game);
        // The saved account is shown under the AccountManager.SP_GUEST_CN label, not under its
        // name. Logging in must still send the name guest, and count5 being 2 shows that no extra
        // login message was sent.
        assertEquals(AccountManager.SP_GUEST_CN, text(screen, R.id.hl_login_account_tv));
        click(screen, R.id.hl_sdk_login);
        Screens.waitLogin(2);
        assertEquals(2, SdkSteps.count5());
        assertEquals("guest", SdkSteps.login5().getString("name"));
    }

    /** Saves accounts a13e_1 (shown first), a13e_2, a13e_3 as earlier logins would, without a login to resume. */
    private static void saveThree() {
        AccountManager.getmCount(); // starts the empty list, as the login screen does on a first start
        for (int n = 3; n >= 1; n--) {
            // Storing from 3 down to 1 makes a13e_1 the last one saved.
            AccountManager.storeAccount((long) n, "a13e_" + n, "secret1", 3, "");
        }
        AccountManager.clearLoginType();
    }

    @Test
    public void deletingARowAboveTheShownAccountKeepsItTracked() {
        MainActivity game = SdkSteps.startGame();
        saveThree();
        BaseContentActivity screen = SdkSteps.openLogin(game);
        // Row 2 is picked, then row 1 is deleted twice. The first delete moves the picked account
        // up to row 1, so the second delete removes that account, and the screen must fall back to
        // a13e_1, the only one left.
        rowOf(screen, 2).findViewById(R.id.item_text).performClick();
        rowOf(screen, 1).findViewById(R.id.item_del).performClick();
        rowOf(screen, 1).findViewById(R.id.item_del).performClick();
        assertEquals(1, AccountManager.getmCount());
        assertEquals("a13e_1", text(screen, R.id.hl_login_account_tv));
    }

    @Test
    public void recycledOptionRowNamesItsNewPosition() {
        MainActivity game = SdkSteps.startGame();
        saveThree();
        BaseContentActivity screen = Screens.headScreen(game);
        click(screen, R.id.more_user);
        // The head screen's more_user opens a ListView popup (layout_options_list), not the
        // RecyclerView that rowOf reads.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.layout_options_list);
        ListAdapter adapter = list.getAdapter();
        // The row built for position 0 is passed back as convertView for position 1, as a ListView
        // does when it recycles rows. The reused row must then name position 1 and not keep
        // position 0's description.
        View row = adapter.getView(1, adapter.getView(0, null, list), list);
        assertEquals("option_item_del1", row.findViewById(R.id.option_item_del).getContentDescription());
    }

    private static String text(BaseContentActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the account list (more_user) and returns its row at this position. */
    private static View rowOf(BaseContentActivity screen, int position) {
        // Each call clicks more_user again and reads the latest popup, so the rows it sees include
        // earlier deletes and picks.
        click(screen, R.id.more_user);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(R.id.hl_sdk_popup_recyclerView);
        // The popup is not laid out in the test, so it is measured and laid out at 600 by 600
        // here. Without a layout pass the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition finds nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
