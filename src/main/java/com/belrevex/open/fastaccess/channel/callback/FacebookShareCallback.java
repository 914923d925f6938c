package com.belrevex.open.fastaccess.channel.callback;

/**
 * Listener of facebookShare; this channel has no Facebook share and calls nothing on it.
 */
public interface FacebookShareCallback {
}
