package com.belrevex.open.fastaccess.channel.callback;

/**
 * Listener of supportShortterm; this channel calls nothing on it.
 */
public interface ThirdPayCallback {
}
