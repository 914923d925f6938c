package com.belrevex.open.fastaccess.channel.push;

/**
 * What the game hands to PushInterface.setPushCallback. Nothing in this build calls into it.
 */
public interface PushCallbackInterface {
}
