package com.belrevex.open.fastaccess.channel;

/**
 * Listener of getServerList; this channel has no server list and calls nothing on it.
 */
public interface GetServerListCallback {
}
