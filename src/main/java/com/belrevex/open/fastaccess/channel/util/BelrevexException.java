package com.belrevex.open.fastaccess.channel.util;

/**
 * Thrown by UrlUtil.checkUrl for an address the SDK must not call; HttpTask answers status 5.
 */
public class BelrevexException extends Exception {

    /**
     * A checked exception, so callers of UrlUtil.checkUrl must catch or declare it.
     */
    public BelrevexException(String message) {
        super(message);
    }
}
