package com.belrevex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.belrevex.sdk.fragment.SdkDefaultFragment;
import com.game.channel.hl.Harness;
import com.game.channel.hl.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.SdkServer;

/** Steps a person takes on the SDK's screens, shared by the account-screen tests. */
public final class SdkSteps {
    private SdkSteps() {
    }

    /** Starts the game as a fresh process would: no login page left open by an earlier test. */
    public static MainActivity startGame() {
        // A static flag, so it would otherwise carry over from an earlier test in the same
        // process.
        HLAccountSDK.isLogining = false;
        return Harness.startGame();
    }

    /** Launches the next BaseContentActivity the SDK starts with this type, skipping other starts. */
    public static BaseContentActivity screen(int type) {
        // Null when no matching start is recorded within 10 s.
        ActivityController<BaseContentActivity> c = screenController(type);
        return c == null ? null : c.get();
    }

    /** Forgets the activities started so far (screens the test does not look at). */
    public static void skipStarts() {
        // Each call removes one recorded start, so the loop empties the queue.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** As screen(type), with the controller, so the test can close the screen as Android would. */
    public static ActivityController<BaseContentActivity> screenController(int type) {
        Intent[] found = new Intent[1];
        // Starts that do not match are consumed here, so a later screen() call will not see them.
        Harness.waitFor(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // A missing "type" extra reads as 0, so screen(0) also matches intents that lack
                // it.
                if (i.getComponent() != null && BaseContentActivity.class.getName().equals(i.getComponent().getClassName())
                        && i.getIntExtra("type", 0) == type) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 10000);
        if (found[0] == null) {
            return null;
        }
        // setup() takes the activity through create, start and resume, as a real launch would.
        return Robolectric.buildActivity(BaseContentActivity.class, found[0]).setup();
    }

    /** The screen shown in the activity now. */
    public static Fragment top(Activity activity) {
        // Fragment commits are asynchronous; flushing them first lets findFragmentById see the
        // current screen.
        activity.getFragmentManager().executePendingTransactions();
        return activity.getFragmentManager().findFragmentById(R.id.id_content);
    }

    /** A view of the screen shown now (of the activity when it shows no screen). */
    public static View view(Activity activity, int id) {
        Fragment f = top(activity);
        View v = f != null && f.getView() != null ? f.getView().findViewById(id) : null;
        return v != null ? v : activity.findViewById(id);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        view(activity, id).performClick();
        Harness.waitFor(() -> true, 0);
    }

    /** Asks for a code with the screen's code button and types the code the server sent. */
    public static void enterCode(Activity activity, String phone) {
        // The code from before the click tells a newly sent code apart from one left by an earlier
        // request.
        String before = SdkServer.smsCode(phone);
        click(activity, R.id.hl_yzm_btn);
        Harness.waitFor(() -> SdkServer.smsCode(phone) != null && !SdkServer.smsCode(phone).equals(before), 10000);
        type(activity, R.id.hl_yzm_editText, SdkServer.smsCode(phone));
    }

    /** Logs in with a new account from the head screen's quick register (an account login, type 0). */
    public static JSONObject quickRegister(MainActivity game) {
        openLogin(game);
        BaseContentActivity.start(game, BaseContentActivity.Type_Login);
        BaseContentActivity head = screen(BaseContentActivity.Type_Login);
        click(head, R.id.hl_quickRegister);
        return login5();
    }

    /** Logs in as the device's guest from the login page's 快速游戏 (type -2). */
    public static JSONObject guestLogin(MainActivity game) {
        // Counted before the page opens, so a login the page makes by itself is counted too.
        int before = count5();
        BaseContentActivity login = openLogin(game);
        // With saved accounts the saved-accounts screen logs the guest in again by itself.
        if (!(top(login) instanceof SdkDefaultFragment) || !Harness.waitFor(() -> count5() > before, 1500)) {
            click(login, R.id.hl_sdk_quick_login);
        }
        Harness.waitFor(() -> count5() > before, 10000);
        return login5();
    }

    /** How many login messages (code 5) Unity has had in this test. */
    public static int count5() {
        int n = 0;
        for (JSONObject m : Harness.unity()) {
            if (m.getIntValue("code") == 5) {
                n++;
            }
        }
        return n;
    }

    /**
     * The account SDK applies the server's init config at the first login of a process; after a test
     * changes SdkServer.settings(), this makes the next login apply it again.
     */
    public static void reloadInitConfigAtNextLogin() {
        if (HLAccountSDK.instance != null) {
            HLAccountSDK.instance.channelInfo.setAutoShowBindPhoneFromServer(null);
        }
    }

    /** Sets a key of the server's init config for one test; restore with restoreInitConfig. */
    public static void setInitConfig(String key, Object value) {
        Harness.server();
        SdkServer.settings().getJSONObject("initConfig").put(key, value);
        reloadInitConfigAtNextLogin();
    }

    /**
     * Same as setInitConfig; the separate name is for the restore step at the end of a test.
     */
    public static void restoreInitConfig(String key, Object value) {
        setInitConfig(key, value);
    }

    /** The user centre (HLAccountSDK.accountManage, type 1). */
    public static BaseContentActivity userCentre() {
        HLAccountSDK.accountManage();
        return screen(BaseContentActivity.Type_Logout);
    }

    /** LoginSdk, then the login page (type 5) as it opens. */
    public static BaseContentActivity openLogin(MainActivity game) {
        // The channel layer refuses a login within 1 s of the one before (LoginControlUtil).
        Harness.waitFor(() -> false, 1100);
        game.LoginSdk();
        return screen(BaseContentActivity.Type_Phone_Regiest_login);
    }

    /** Logs in by SMS code on the phone screen; returns what Unity got under code 5. */
    public static JSONObject smsLogin(MainActivity game, String phone) {
        BaseContentActivity login = openLogin(game);
        type(login, R.id.hl_login_edit_account, phone);
        enterCode(login, phone);
        click(login, R.id.hl_Submit);
        return login5();
    }

    /** The login data Unity received under code 5 (waits for it). */
    public static JSONObject login5() {
        JSONObject m = Harness.waitUnity(5);
        // msg holds the login data as a JSON string. The result is null when waitUnity returns no
        // code-5 message.
        return m == null ? null : JSON.parseObject(m.getString("msg"));
    }
}
