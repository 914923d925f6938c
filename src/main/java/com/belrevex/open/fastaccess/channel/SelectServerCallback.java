package com.belrevex.open.fastaccess.channel;

/**
 * Listener of selectServer; this channel has no server selection and calls nothing on it.
 */
public interface SelectServerCallback {
}
