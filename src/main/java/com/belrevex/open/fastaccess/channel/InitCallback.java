/*
 * Listener for SDK init: success passes productInfo text, failure passes a reason.
 */
package com.belrevex.open.fastaccess.channel;

public interface InitCallback {
    void onInitSuccess(String productInfo);

    void onInitFail(String reason);
}
