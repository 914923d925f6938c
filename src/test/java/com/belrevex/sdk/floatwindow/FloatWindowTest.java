/*
 * Drives the floating ball that a login shows over the game when the init config has openForum
 * set: tapping the ball swaps it for the menu view, the menu's account entry opens the logout
 * screen, and its hide entry removes both views. Views are looked up through Robolectric's window
 * manager shadow for the game activity. A separate test checks that BadgeView turns null text into
 * an empty string and redraws on a new background colour.
 */
package com.belrevex.sdk.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belrevex.sdk.SdkSteps;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.belrevex.sdk.view.BadgeView;
import com.game.channel.hl.Harness;
import com.game.channel.hl.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The float window a login shows over the game when the server's config has openForum. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

    /**
     * Returns the first view of the given type held by the game's window manager that still has a
     * parent, or null; the parent check skips views no longer attached.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T onGame(MainActivity game, Class<T> type) {
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        for (View v : wm.getViews()) {
            if (type.isInstance(v) && v.getParent() != null) {
                return (T) v;
            }
        }
        return null;
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point (5, 5), 50 ms apart, so the view sees a press and
        // release with no movement between them.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Harness.waitFor(() -> true, 0);
    }

    @Test
    public void ballMenuOpensUserCentreAndHides() {
        SdkSteps.setInitConfig("openForum", "true");
        try {
            MainActivity game = SdkSteps.startGame();
            SdkSteps.smsLogin(game, "13900001381");
            FloatView ball = onGame(game, FloatView.class);
            assertNotNull(ball);

            tap(ball);
            FloatWindowBigView menu = onGame(game, FloatWindowBigView.class);
            assertNotNull(menu);
            // Once the menu shows, the ball is no longer attached.
            assertNull(onGame(game, FloatView.class));

            SdkSteps.skipStarts();
            menu.findViewById(R.id.hl_account).performClick();
            assertNotNull(SdkSteps.screen(BaseContentActivity.Type_Logout));

            menu.findViewById(R.id.hl_hide).performClick();
            assertNull(onGame(game, FloatView.class));
            // Hide leaves neither the ball nor the menu on the game window.
            assertNull(onGame(game, FloatWindowBigView.class));
        } finally {
            // The float views and the openForum flag are process-wide, so both are reset here even
            // when an assertion fails.
            MyWindowManager.onLogout();
            SdkSteps.restoreInitConfig("openForum", "false");
        }
    }

    @Test
    public void badgeTakesNullTextAndRedrawsOnNewColor() {
        BadgeView badge = new BadgeView(RuntimeEnvironment.getApplication());
        badge.setText(null);
        assertEquals("", badge.getText().toString());
        // Clears the invalidated flag so the next check sees only the invalidation caused by the
        // colour change.
        shadowOf(badge).clearWasInvalidated();
        badge.setBadgeBackgroundColor(Color.BLUE);
        assertTrue(shadowOf(badge).wasInvalidated());
    }
}
