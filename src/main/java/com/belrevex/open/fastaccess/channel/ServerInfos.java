package com.belrevex.open.fastaccess.channel;

/**
 * Server list of a channel that has one; this channel has none (getServerList returns null).
 */
public class ServerInfos {
}
