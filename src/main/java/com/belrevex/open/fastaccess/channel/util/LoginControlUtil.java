package com.belrevex.open.fastaccess.channel.util;

public class LoginControlUtil {

    /** Minimum gap between two login attempts, in milliseconds. */
    private static final long MIN_GAP = 1000;
    private static long lastCheckTime;

    /**
     * False when the previous login attempt was less than MIN_GAP ago.
     */
    public static synchronized boolean check() {
        long now = System.currentTimeMillis();
        // A refused attempt does not move lastCheckTime: after an accepted attempt at 5000 ms,
        // calls at 5400 and 5900 are refused and 6000 passes.
        if (now - lastCheckTime < MIN_GAP) {
            return false;
        }
        lastCheckTime = now;
        return true;
    }
}
