/*
 * Calls MainActivity's Unity-facing SDK methods and checks the replies Unity receives, read by
 * code through Harness, together with BI posts and SMS codes recorded by SdkServer. The role-data
 * tests tag each run with a nanoTime-based zone, so posts left on the shared server by other runs
 * do not match. The dialog and login tests find views by resource name through id. The permission
 * tests grant or deny storage on the shadow application before calling the game.
 */
package com.game.channel.hl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.sdk.util.PermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import standin.SdkServer;

/** The game shell's SDK jobs as Unity calls them: init state, role data, exit, logout, storage permission. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    /**
     * Both storage permissions, passed together to grant, deny, request and result calls, so
     * result arrays need two entries.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Keeps every Unity message with the code, oldest first, where Harness.last keeps only the
     * newest.
     */
    private static List<JSONObject> codes(int code) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : Harness.unity()) {
            if (m.getIntValue("code") == code) {
                out.add(m);
            }
        }
        return out;
    }

    /** BI posts whose clientid is this zone. */
    private static boolean biPostFor(String zone) {
        // True as soon as any recorded post's params.clientid equals the zone; false after
        // scanning them all.
        for (JSONObject post : SdkServer.biPosts()) {
            if (zone.equals(post.getJSONObject("params").getString("clientid"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initAndRepliesInitStateThenStorageState() {
        MainActivity game = Harness.startGame();
        game.InitAnd("", "");
        // startGame already produced a code 3 reply, so the last code 3 message is the one InitAnd
        // added.
        List<JSONObject> inits = codes(3);
        assertEquals("SDKonInitFailWin", inits.get(inits.size() - 1).getString("msg"));
        // Code 13 answers "2" while storage is not granted; the granted case below expects "1".
        assertEquals("2", Harness.last(13).getString("msg"));
    }

    @Test
    public void roleDataGoesIntoTheSdksBiPosts() throws Exception {
        MainActivity game = Harness.startGame();
        String zone = "zone " + System.nanoTime() + "&b=1"; // a space, '&' and '=' arrive whole
        game.SetUserExtData("{\"ZONE_ID\":\"" + zone + "\",\"ROLE_ID\":\"r1\",\"ACTION\":\"1\","
                + "\"ROLE_LEVEL\":3,\"ROLE_NAME\":\"勇者\"}");
        // The condition is never true, so this only pumps the main looper for about 100 ms,
        // letting the role data be handled before ExitSdk.
        Harness.waitFor(() -> false, 100);
        game.ExitSdk();
        assertTrue(Harness.waitFor(() -> biPostFor(zone), 10000));
    }

    @Test
    public void roleDataThatIsNotJsonSendsNothing() throws Exception {
        MainActivity game = Harness.startGame();
        String zone = "zone" + System.nanoTime();
        game.SetUserExtData("{\"ZONE_ID\":\"" + zone + "\"}");
        // This second call is not JSON; the first call's zone must reach a post, while the
        // second's must not.
        game.SetUserExtData("ZONE_ID=other" + zone);
        Harness.waitFor(() -> false, 100);
        game.ExitSdk();
        assertTrue(Harness.waitFor(() -> biPostFor(zone), 10000));
        assertFalse(biPostFor("other" + zone));
    }

    @Test
    public void backKeyOpensExitDialogAndConfirmEndsTheGame() {
        MainActivity game = Harness.startGame();
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming exit must finish the activity, dismiss the dialog and kill the process, as
        // recorded by ShadowProcess.
        dialog.findViewById(id("hl_exit_btn")).performClick();
        assertTrue(game.isFinishing());
        assertFalse(dialog.isShowing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void exitDialogCancelKeepsTheGame() {
        MainActivity game = Harness.startGame();
        game.ExitSdk();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel only dismisses the dialog; the activity keeps running.
        dialog.findViewById(id("hl_cancel_btn")).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void logoutAfterSmsLoginSendsCode7() {
        MainActivity game = Harness.startGame();
        game.LoginSdk();
        // LoginSdk starts the login screen later, so the test waits until a start is queued before
        // launchNext builds it.
        Harness.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        Activity login = Harness.launchNext();
        // nextInt(89999999) gives 0 to 89999998, so the suffix runs from 10000000 to 99999998 and
        // the number always has 11 digits, fresh for each run.
        String phone = "139" + (10000000 + new Random().nextInt(89999999));
        ((EditText) login.findViewById(id("hl_login_edit_account"))).setText(phone);
        login.findViewById(id("hl_yzm_btn")).performClick();
        // The server records the SMS code once the send button's request arrives, and the code is
        // then typed into the login form.
        assertTrue(Harness.waitFor(() -> SdkServer.smsCode(phone) != null, 10000));
        ((EditText) login.findViewById(id("hl_yzm_editText"))).setText(SdkServer.smsCode(phone));
        login.findViewById(id("hl_Submit")).performClick();
        assertNotNull(Harness.waitUnity(5));
        // A successful login answers with code 5, and no logout code 7 may appear yet.
        assertNull(Harness.last(7));
        String token = JSON.parseObject(Harness.last(5).getString("msg")).getString("accessToken");
        // The access token from the login reply must not appear in any line logged under the SDK's
        // log tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("fastaccess_Unity3d_HL_SDK")) {
            assertFalse(item.msg, item.msg.contains(token));
        }

        game.LogoutSdk();
        assertEquals("Logout", Harness.waitUnity(7).getString("msg"));
    }

    @Test
    public void storageGrantedGivesCodes13And17() {
        MainActivity game = Harness.startGame();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        game.StartGetPermission();
        // With both permissions already granted, codes 13 and 17 both answer "1" and no permission
        // request is made.
        assertEquals("1", Harness.last(13).getString("msg"));
        assertEquals("1", Harness.last(17).getString("msg"));
        assertNull(shadowOf(game).getLastRequestedPermission());
    }

    @Test
    public void storageRequestAnswerGivesSecondCode13() {
        MainActivity game = Harness.startGame();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        game.StartRequestPermission();
        assertEquals("2", Harness.last(13).getString("msg"));
        // The request code 321 is replayed into onRequestPermissionsResult below.
        assertEquals(321, shadowOf(game).getLastRequestedPermission().requestCode);

        game.onRequestPermissionsResult(321, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // A granted result for that code adds a fresh code 13 "1"; code 17 is still never sent.
        assertEquals("1", Harness.last(13).getString("msg"));
        assertNull(Harness.last(17));
    }

    @Test
    public void storageNeverAskAgainLeadsToAppSettings() {
        MainActivity game = Harness.startGame();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        game.StartGetPermission();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // While storage is denied, StartGetPermission shows a dialog whose positive button leads
        // to the app-details settings screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A condition that is already true with zero time idles the main looper once, so work
        // posted by the click runs.
        Harness.waitFor(() -> true, 0);
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings URI carries the package name as its scheme-specific part.
        assertEquals(game.getPackageName(), settings.getData().getSchemeSpecificPart());
        assertNull(Harness.last(17));
    }

    @Test
    public void permissionScreenTurnedWaitsForTheAnswer() {
        MainActivity game = Harness.startGame();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        Boolean[] granted = new Boolean[1];
        PermissionsActivity.request(game, new ArrayList<>(Arrays.asList(STORAGE)), 2, (code, success, extras) -> granted[0] = success);
        // recreate() rebuilds the screen as on a rotation; the callback must not fire during it,
        // and the result delivered to the new instance must still reach it.
        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class, shadowOf(game).getNextStartedActivity())
                .setup().recreate().get();
        assertNull(granted[0]);
        // The screen is expected to use request code 23 for its own request.
        screen.onRequestPermissionsResult(23, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Boolean.TRUE, granted[0]);
    }

    private static int id(String name) {
        // Looks up a view id by its resource name at run time, in the application's package.
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }
}
