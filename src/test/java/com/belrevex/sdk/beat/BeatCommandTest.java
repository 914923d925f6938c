package com.belrevex.sdk.beat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Looper;

import com.belrevex.sdk.SdkSteps;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.belrevex.sdk.fragment.SdkBindPhoneFragment;
import com.game.channel.hl.Harness;
import com.game.channel.hl.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.SdkServer;

/** A heartbeat command 6 from the server: its dialog and its two buttons (personType -1). */
@RunWith(RobolectricTestRunner.class)
public class BeatCommandTest {

    /**
     * The heartbeat keeps one handler and a started flag for the process; each test here is a new
     * process with a new game activity, so start them afresh.
     */
    @Before
    public void newProcess() {
        ReflectionHelpers.setStaticField(BeatServiceImpl.class, "handler", null);
        ReflectionHelpers.setStaticField(BeatServiceImpl.class, "isStart", false);
    }

    /** Logs in with a command queued for the first beat, and returns the dialog it raises. */
    private static AlertDialog loginWithCommand(MainActivity game, String phone) {
        // Queued before the login, so the first heartbeat after the login carries this command.
        SdkServer.queueBeatCommand("6", "a13b 请绑定手机", -1);
        SdkSteps.smsLogin(game, phone);
        AlertDialog[] found = new AlertDialog[1];
        Harness.waitFor(() -> {
            // The dialog is matched by its message rather than by the latest shown, so other
            // dialogs raised during login are not taken by mistake.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing()
                        && "a13b 请绑定手机".equals(String.valueOf(Shadows.shadowOf((AlertDialog) d).getMessage()))) {
                    found[0] = (AlertDialog) d;
                    return true;
                }
            }
            return false;
        }, 10000);
        assertNotNull(found[0]);
        return found[0];
    }

    @Test
    public void bindButtonOpensBindPhone() {
        MainActivity game = SdkSteps.startGame();
        AlertDialog dialog = loginWithCommand(game, "13900001391");
        SdkSteps.skipStarts();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BaseContentActivity bind = SdkSteps.screen(BaseContentActivity.Type_Bind);
        assertTrue(SdkSteps.top(bind) instanceof SdkBindPhoneFragment);
    }

    @Test
    public void backToLoginButtonLogsOut() {
        MainActivity game = SdkSteps.startGame();
        AlertDialog dialog = loginWithCommand(game, "13900001392");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The logout is checked by what reaches the game, not by the dialog closing.
        assertNotNull(Harness.waitUnity(7));
    }

    @Test
    public void commandAfterTheGameStartsAgainShowsOnTheNewGame() {
        // The first start logs in and saves the account. The second start is a new game activity
        // whose login page logs that account in again.
        SdkSteps.smsLogin(SdkSteps.startGame(), "13900001393");
        MainActivity game = SdkSteps.startGame();
        SdkSteps.openLogin(game); // the saved account logs in again
        // Waiting for both logins keeps the command from being queued before the second login is
        // done.
        Harness.waitFor(() -> SdkSteps.count5() >= 2, 10000);
        SdkServer.queueBeatCommand("6", "a13c 请绑定手机", -1);
        // Advances 60 s of virtual main-looper time so that a heartbeat scheduled within that span
        // runs and picks up the command.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.dismiss(); // the heartbeat shows no new dialog while its last one shows
        assertEquals("a13c 请绑定手机", String.valueOf(Shadows.shadowOf(dialog).getMessage()));
        // The dialog must be built on the second game activity, not on the one from the first
        // start.
        assertSame(game, ((ContextWrapper) dialog.getContext()).getBaseContext());
    }
}
