/*
 * Listener that ChannelInterface.setBindPhoneCallback registers; it gets one no-argument success
 * notice.
 */
package com.belrevex.open.fastaccess.channel;

public interface BindPhoneCallback {
    void onBindSuccess();
}
