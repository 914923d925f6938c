package com.belrevex.open.fastaccess.channel.push.model;

/**
 * A local notification passed to PushInterface.addLocalNotification.
 */
public class LocalMessage {
}
