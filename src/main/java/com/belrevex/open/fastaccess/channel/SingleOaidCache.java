package com.belrevex.open.fastaccess.channel;

import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * Cache of the device OAID. No MSA SDK is in this build, so nothing is ever cached and reset
 * only logs who asked for it.
 */
public class SingleOaidCache {

    /**
     * Eager singleton, created when the class loads.
     */
    private static final SingleOaidCache instance = new SingleOaidCache();

    public static SingleOaidCache getInstance() {
        return instance;
    }

    /**
     * clear and from only go to the log; no state changes.
     */
    public void reset(boolean clear, String from) {
        LogUtil.d("SingleOaidCache reset " + clear + " from " + from);
    }
}
