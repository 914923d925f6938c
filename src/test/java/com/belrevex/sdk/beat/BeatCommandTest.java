package com.belrevex.sdk.beat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.SdkServer;

/** A heartbeat command 6 from the server: its dialog and its two buttons (personType -1). */
@RunWith(RobolectricTestRunner.class)
public class BeatCommandTest {

    /**
     * The heartbeat keeps one handler (bound to the first game activity) and a started flag for the
     * process; each test here is a new process with a new game activity, so start them afresh.
     */
    @Before
    public void newProcess() {
        ReflectionHelpers.setStaticField(BeatServiceImpl.class, "handler", null);
        ReflectionHelpers.setStaticField(BeatServiceImpl.class, "isStart", false);
    }

    /** Logs in with a command queued for the first beat, and returns the dialog it raises. */
    private static AlertDialog loginWithCommand(MainActivity game, String phone) {
        SdkServer.queueBeatCommand("6", "a13b 请绑定手机", -1);
        SdkSteps.smsLogin(game, phone);
        AlertDialog[] found = new AlertDialog[1];
        Harness.waitFor(() -> {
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
        assertNotNull(Harness.waitUnity(7));
    }
}
