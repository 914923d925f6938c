package com.belrevex.open.fastaccess.channel;

/**
 * Receives a charge order pushed by the server's pay-notice socket, as JSON.
 */
public interface ServerPayCallback {
    /**
     * chargeOrderJson is the JSON text of one charge order; parsing it is left to the receiver.
     */
    void callback(String chargeOrderJson);
}
