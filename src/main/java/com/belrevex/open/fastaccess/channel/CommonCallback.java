package com.belrevex.open.fastaccess.channel;

/**
 * Old-style result listener without arguments (e.g. "phone bound").
 */
public interface CommonCallback {
    /**
     * Carries no result data; only the fact that the action finished.
     */
    void process();
}
