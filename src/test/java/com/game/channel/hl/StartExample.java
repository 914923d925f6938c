package com.game.channel.hl;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (not a test; `mvn test` does not run it): plays Unity's part. Starts the server stand-in and
 * MainActivity, makes the calls listed in a text file (one a line: a MainActivity method and its arguments
 * as the C# side passes them), and after each prints what Unity received and what is on top.
 * Run: mvn -q test -Dtest=StartExample -Dcalls=src/test/java/com/game/channel/hl/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * Activities in the order they started. The last one that is not finishing counts as on top.
     */
    private final List<Activity> screens = new ArrayList<>();
    /**
     * Number of Unity messages already printed, so each report prints only new ones.
     */
    private int seen;

    @Test
    public void run() throws Exception {
        String file = System.getProperty("calls", "src/test/java/com/game/channel/hl/calls.txt");
        MainActivity game = Harness.startGame();
        screens.add(game);
        report();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            // Blank lines and lines starting with "#" are skipped.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Splits the line at the first space into the method name and the rest of the line.
            String[] call = line.split(" ", 2);
            Method method = find(call[0]);
            method.invoke(game, args(method, call.length > 1 ? call[1] : ""));
            // The condition never holds, so each call gets a full 1500 ms before the report.
            Harness.waitFor(() -> false, 1500);
            report();
        }
    }

    /**
     * Takes the first public method with this name, inherited ones included. Which overload comes
     * first is not fixed by getMethods.
     */
    private static Method find(String name) {
        for (Method m : MainActivity.class.getMethods()) {
            if (m.getName().equals(name)) {
                return m;
            }
        }
        throw new IllegalArgumentException("MainActivity has no method " + name);
    }

    /** A one-parameter method takes the rest of the line; others take words, the last one the rest. */
    private static Object[] args(Method m, String rest) {
        Class<?>[] types = m.getParameterTypes();
        // The split limit lets the last parameter take the rest of the line. Example: two
        // parameters and "a b c" give "a" and "b c". A missing word becomes "", which makes an int
        // or long parameter throw NumberFormatException.
        String[] words = types.length == 0 ? new String[0] : rest.split(" ", types.length);
        Object[] out = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            String w = i < words.length ? words[i] : "";
            out[i] = types[i] == long.class ? Long.parseLong(w) : types[i] == int.class ? (Object) Integer.parseInt(w) : w;
        }
        return out;
    }

    private void report() {
        List<JSONObject> unity = Harness.unity();
        for (; seen < unity.size(); seen++) {
            System.out.println("  Unity <- " + unity.get(seen));
        }
        for (Activity next = Harness.launchNext(); next != null; next = Harness.launchNext()) {
            screens.add(next);
        }
        // Finished activities are dropped before the top is picked.
        screens.removeIf(Activity::isFinishing);
        Activity top = screens.isEmpty() ? null : screens.get(screens.size() - 1);
        String screen = "";
        if (top != null) {
            for (Fragment f : top.getFragmentManager().getFragments()) {
                // If several fragments are visible, the last one listed is printed.
                if (f.isVisible()) {
                    screen = " / " + f.getClass().getSimpleName();
                }
            }
        }
        System.out.println("  on top: " + (top == null ? "nothing" : top.getClass().getSimpleName()) + screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog: " + dialog.getClass().getSimpleName());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            // Reset, so the same toast is not printed again by the next report.
            ShadowToast.reset();
        }
    }
}
