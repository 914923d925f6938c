package com.belrevex.open.fastaccess.channel.callback;

/**
 * Listener of getProductInfo; this channel has no product catalogue and calls nothing on it.
 */
public interface ProductCallback {
}
