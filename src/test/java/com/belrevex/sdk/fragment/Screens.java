package com.belrevex.sdk.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.game.channel.hl.Harness;
import com.game.channel.hl.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** What the account-screen tests share: opening the SDK's screens, filling and clicking views. */
final class Screens {
    private Screens() {
    }

    /** Starts the game as Unity does; a login left open by an earlier test in this JVM is dropped. */
    static MainActivity startGame() {
        HLAccountSDK.isLogining = false;
        return Harness.startGame();
    }

    /** Unity's LoginSdk, then the login screen (BaseContentActivity type 5) it opens. */
    static BaseContentActivity login(MainActivity game) {
        startLogin(game);
        return launch(5);
    }

    /** Unity's LoginSdk, up to the point where the SDK has loaded its login config and started its screen. */
    static Intent startLogin(MainActivity game) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Harness.waitFor(() -> false, 1100); // the SDK refuses logins less than 1 s apart
        System.out.println("DEBUG isLogining=" + HLAccountSDK.isLogining + " cfg=" + HLAccountSDK.instance.channelInfo.getAutoShowBindPhoneFromServer());
        org.robolectric.shadows.ShadowLog.stream = System.out;
        game.LoginSdk();
        Intent i = started(5);
        org.robolectric.shadows.ShadowLog.stream = null;
        return i;
    }

    /** Launches the next started BaseContentActivity of this type, skipping the others. */
    static BaseContentActivity launch(int type) {
        BaseContentActivity screen = Robolectric.buildActivity(BaseContentActivity.class, started(type)).setup().get();
        idle();
        return screen;
    }

    /** The next started BaseContentActivity of this type (others are skipped). */
    static Intent started(int type) {
        Intent[] found = {null};
        Harness.waitFor(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(BaseContentActivity.class.getName())
                        && i.getIntExtra("type", 0) == type) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        }, 10000);
        if (found[0] == null) {
            throw new AssertionError("no BaseContentActivity type " + type + " started");
        }
        return found[0];
    }

    static void idle() {
        Harness.waitFor(() -> true, 0);
    }

    static void fill(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** Number of login messages (code 5) Unity has had in this test. */
    static int logins() {
        int n = 0;
        for (JSONObject m : Harness.unity()) {
            if (m.getIntValue("code") == 5) {
                n++;
            }
        }
        return n;
    }

    /** Waits for the n-th login message and returns its payload (uid, accessToken, name, ...). */
    static JSONObject waitLogin(int n) {
        Harness.waitFor(() -> logins() >= n, 10000);
        return JSON.parseObject(Harness.last(5).getString("msg"));
    }

    /** Test setup straight against the server stand-in (as another device or an earlier session would). */
    static JSONObject post(String path, String body, String udid) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/access" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            if (udid != null) {
                c.setRequestProperty("udid", udid);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                return JSON.parseObject(s.useDelimiter("\\A").next());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An account name + password account on the server. */
    static void register(String account, String password) {
        post("/login/register.hl", "account=" + account + "&password=" + password + "&productId=1001", null);
    }
}
