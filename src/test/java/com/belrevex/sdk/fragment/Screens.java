package com.belrevex.sdk.fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.sdk.SdkSteps;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.game.channel.hl.Harness;
import com.game.channel.hl.MainActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** What the login-screen tests add to SdkSteps: the head screen, the n-th login, and server-side setup. */
final class Screens {
    private Screens() {
    }

    /**
     * Unity's LoginSdk loads the login config and starts a login; the head screen (type 0) is then
     * opened for that login (nothing in the SDK opens type 0 itself).
     */
    static BaseContentActivity headScreen(MainActivity game) {
        // openLogin loads the login config first; starting type 0 without it would start the
        // screen with no config loaded.
        SdkSteps.openLogin(game);
        BaseContentActivity.start(game, BaseContentActivity.Type_Login);
        return SdkSteps.screen(BaseContentActivity.Type_Login);
    }

    /** Waits for the n-th login message (code 5) of this test and returns its payload. */
    static JSONObject waitLogin(int n) {
        // count5 counts every login message of this test, so n is the total expected, not the
        // number of new ones; it waits up to 10 s.
        Harness.waitFor(() -> SdkSteps.count5() >= n, 10000);
        return SdkSteps.login5();
    }

    /** Setup straight against the server stand-in, as another device or an earlier session would do it. */
    static JSONObject post(String path, String body, String udid) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/access" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            // The udid header sets which device the server sees; without it none is sent.
            if (udid != null) {
                c.setRequestProperty("udid", udid);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                // The "\A" delimiter makes the whole body one token; an empty body throws here and
                // is wrapped below.
                return JSON.parseObject(s.useDelimiter("\\A").next());
            }
        } catch (Exception e) {
            // Any failure becomes unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** An account name + password account on the server. */
    static void register(String account, String password) {
        // The body is not URL-encoded, so account names and passwords must be plain characters.
        post("/login/register.hl", "account=" + account + "&password=" + password + "&productId=1001", null);
    }
}
