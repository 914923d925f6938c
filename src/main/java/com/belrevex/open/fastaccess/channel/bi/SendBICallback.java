/*
 * Callback through which BiInterface.sendBIData reports its result text.
 */
package com.belrevex.open.fastaccess.channel.bi;

public interface SendBICallback {

    void onResult(String result);
}
