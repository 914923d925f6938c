package com.game.channel.hl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.SdkServer;

/**
 * Plays Unity's part for the tests: starts the server stand-in once, starts MainActivity as Android
 * does, reads what Unity receives (the Unity stand-in logs it under the tag "Unity"), and launches
 * the activities the SDK starts.
 */
public final class Harness {
    /**
     * Static, so one server serves every test in the JVM.
     */
    public static SdkServer server;

    private Harness() {
    }

    public static SdkServer server() {
        if (server == null) {
            // Port 18080 is the one the tests' URLs use.
            server = SdkServer.start(18080);
        }
        return server;
    }

    /** Starts MainActivity and waits for init's answer (code 3 or 4). */
    public static MainActivity startGame() {
        server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The waitFor result is ignored: the activity is returned even if init never answered.
        waitFor(() -> last(3) != null || last(4) != null, 10000);
        return activity;
    }

    /** Every message Unity has received in this test, oldest first. */
    public static List<JSONObject> unity() {
        List<JSONObject> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Each log line is a prefix, a space and then the JSON. With no space, indexOf gives
            // -1 and the whole line is parsed.
            out.add(JSON.parseObject(item.msg.substring(item.msg.indexOf(' ') + 1)));
        }
        return out;
    }

    /** The last message with this code, or null. */
    public static JSONObject last(int code) {
        // Keeps the latest match and returns null when there is none.
        JSONObject found = null;
        for (JSONObject m : unity()) {
            if (m.getIntValue("code") == code) {
                found = m;
            }
        }
        return found;
    }

    /** Waits, running the main looper, until Unity gets a message with this code; returns it. */
    public static JSONObject waitUnity(int code) {
        waitFor(() -> last(code) != null, 10000);
        // Null if no such message came within 10 s.
        return last(code);
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Posted main-thread work runs before each check, so the condition is checked at least
            // once even when millis is 0.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The sleep lets background threads such as HTTP calls move on between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as if time were up.
                return false;
            }
        }
    }

    /** Launches the next activity the app started, as Android would, or returns null. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launchNext() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            // Needs an explicit component. A wrong T fails only where the caller uses the result.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
