package com.belrevex.sdk.pay;

import com.belrevex.open.fastaccess.channel.ChannelInterfaceProxy;
import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.sdk.SdkSteps;
import com.game.channel.hl.Harness;
import com.game.channel.hl.MainActivity;

import java.lang.reflect.Field;

/** Unity's part in the pay-check and trade-detail tests: log in by SMS code, then ShopingSdk. */
final class PaySteps {
    private PaySteps() {
    }

    /** Starts the game and logs in on the phone screen with an SMS code. */
    static MainActivity login(String phone) {
        MainActivity game = SdkSteps.startGame();
        SdkSteps.smsLogin(game, phone);
        return game;
    }

    /** ShopingSdk as the C# side calls it. */
    static void shop(MainActivity game, String itemName, int amount, String cbInfo) {
        try {
            // The JSON is built by joining strings, so itemName and cbInfo must hold no quote or
            // backslash.
            game.ShopingSdk("{\"id\":\"g1\",\"itemName\":\"" + itemName + "\",\"amount\":" + amount
                    + ",\"num\":1,\"cbInfo\":\"" + cbInfo + "\"}");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The condition is never true: this runs the main looper for 300 ms so the work ShopingSdk
        // posts gets done.
        Harness.waitFor(() -> false, 300);
    }

    /** Waits out the SDK's 5-second pay cooldown left by an earlier pay (of this or another test). */
    static void waitPayCooldown() {
        try {
            // proxy is static, hence get(null) below.
            Field proxy = FastSdk.class.getDeclaredField("proxy");
            proxy.setAccessible(true);
            Field last = ChannelInterfaceProxy.class.getDeclaredField("lastPayTime");
            last.setAccessible(true);
            // 5 s cooldown plus 100 ms margin. A lastPayTime of 0 gives a time long past, so there
            // is no wait.
            long ready = last.getLong(proxy.get(null)) + 5100;
            // The 6 s limit is longer than the longest wait of 5.1 s.
            Harness.waitFor(() -> System.currentTimeMillis() > ready, 6000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
