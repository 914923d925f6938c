package com.belrevex.sdk.pay;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.sdk.pay.activity.PayActivity;
import com.game.channel.hl.Harness;
import com.game.channel.hl.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import standin.SdkServer;

/**
 * Plays Unity's and the player's part in the pay tests: starts the game, logs in with a phone code
 * (the login screen LoginSdk opens), buys an item with ShopingSdk and launches the screens pay starts.
 */
final class PayFlow {
    /**
     * Static so it outlives each PayFlow; set on the first pay call and restored by
     * restoreChannels.
     */
    private static String channelsBefore;

    final MainActivity game;
    final String uid;

    /** Starts the game and logs in with an SMS code sent to this phone. */
    PayFlow(String phone) {
        game = Harness.startGame();
        game.LoginSdk();
        // Any activity matches: the next start after LoginSdk is the login screen.
        Activity login = launch(Activity.class);
        ((TextView) login.findViewById(id(login, "hl_login_edit_account"))).setText(phone);
        login.findViewById(id(login, "hl_yzm_btn")).performClick();
        // The server creates the code asynchronously after the button is clicked.
        Harness.waitFor(() -> SdkServer.smsCode(phone) != null, 10000);
        ((TextView) login.findViewById(id(login, "hl_yzm_editText"))).setText(SdkServer.smsCode(phone));
        login.findViewById(id(login, "hl_Submit")).performClick();
        JSONObject loggedIn = Harness.waitUnity(5);
        assertNotNull("login by phone code", loggedIn);
        // msg is itself JSON text, parsed a second time for the uid.
        uid = JSON.parseObject(loggedIn.getString("msg")).getString("uid");
    }

    /** The server switches on only these channels; then Unity buys an item and PayActivity opens. */
    PayActivity pay(String channels, int amount) {
        return pay(channels, amount, "t14b");
    }

    /** The same, with the game's own callback info. */
    PayActivity pay(String channels, int amount, String cbInfo) {
        // Only the value from before any change is kept; later calls would otherwise save this
        // test's value.
        if (channelsBefore == null) {
            channelsBefore = SdkServer.settings().getString("payChannels");
        }
        SdkServer.settings().put("payChannels", channels);
        // A pay within 5 seconds of another is refused, so each call waits out the cooldown.
        PaySteps.waitPayCooldown();
        try {
            // cbInfo goes into the JSON text as is, so it must hold no double quote or backslash.
            game.ShopingSdk("{\"id\":\"1\",\"itemName\":\"钻石\",\"amount\":" + amount + ",\"num\":1,\"cbInfo\":\"" + cbInfo + "\"}");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        PayActivity pay = launch(PayActivity.class);
        TextView selected = (TextView) pay.findViewById(R.id.hl_tv_pay_desc_selected);
        // The selected-channel text fills in only once the channel list has come back; before that
        // the screen is not ready.
        Harness.waitFor(() -> selected.getText().length() > 0, 10000);
        return pay;
    }

    /** Puts back the server's channel switches a test changed. */
    static void restoreChannels() {
        if (channelsBefore != null) {
            SdkServer.settings().put("payChannels", channelsBefore);
        }
    }

    /** Waits for the next started activity of this class (skipping others) and launches it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T launch(Class<T> cls) {
        // Starts that do not match are consumed and lost; starts with no component never match;
        // subclasses do.
        Intent intent = nextIntent(i -> i.getComponent() != null && cls.isAssignableFrom(classOf(i)));
        assertNotNull(cls.getSimpleName() + " started", intent);
        // setup() takes the activity through create, start and resume, as a real start would.
        return (T) Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    /** Waits for the next started activity intent that matches (skipping others), or null. */
    static Intent nextIntent(Predicate<Intent> wanted) {
        Intent[] found = new Intent[1];
        Harness.waitFor(() -> {
            for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null;
                    i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                if (wanted.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 10000);
        // Null if no matching start came within 10 seconds.
        return found[0];
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static int id(Activity activity, String name) {
        // Looked up by name, as the ids belong to the SDK's screens; 0 when no such id exists.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** How many messages with this code Unity has received in this test. */
    static int count(int code) {
        int n = 0;
        // Counts everything Unity has received this test, not just since the last call.
        for (JSONObject m : Harness.unity()) {
            if (m.getIntValue("code") == code) {
                n++;
            }
        }
        return n;
    }

    /** The pay logs the server stand-in has kept (it offers no call for them). */
    @SuppressWarnings("unchecked")
    static List<JSONObject> payLogs() {
        try {
            java.lang.reflect.Field logs = SdkServer.class.getDeclaredField("payLogs");
            logs.setAccessible(true);
            // A copy of the list, so later server writes do not change what the test reads.
            return new java.util.ArrayList<>((List<JSONObject>) logs.get(null));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject lastOrder() {
        List<JSONObject> orders = SdkServer.orders();
        // Null when the server holds no orders yet.
        return orders.isEmpty() ? null : orders.get(orders.size() - 1);
    }

    /** The web view's page, fetched as the web view would (its URL and its extra headers). */
    static String loadPage(WebView webView) {
        ShadowWebView shadow = shadowOf(webView);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(shadow.getLastLoadedUrl()).openConnection();
            // The page may depend on headers the SDK sets, not only on its URL.
            Map<String, String> headers = shadow.getLastAdditionalHttpHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    c.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                // read returns -1 at the end; with a non-empty buffer it never returns 0.
                for (int n; (n = in.read(b)) > 0; ) {
                    out.write(b, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page navigates to this URL: the web view asks its client first, as WebView does. */
    static boolean navigate(WebView webView, String url) {
        // A main-frame GET redirect with no gesture.
        WebResourceRequest request = new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return true;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return new java.util.HashMap<>();
            }
        };
        // The shadow web view does not consult its client on its own, so the client is called
        // directly.
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request);
        // Lets work the client starts finish before the caller checks its results.
        Harness.waitFor(() -> false, 300);
        return handled;
    }

    /** The web view WebViewActivity shows as its content. */
    static WebView webView(Activity activity) {
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        // The web view must be the first child of the content view; the cast fails otherwise.
        return (WebView) content.getChildAt(0);
    }
}
