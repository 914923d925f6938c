package com.belrevex.open.fastaccess.channel.bi;

/**
 * Sends one BI metric; errors come back through the callback.
 */
public interface BiInterface {

    /**
     * Returns nothing; the outcome is reported only through callback.
     */
    void sendBIData(String eventId, String subEventId, SendBICallback callback);
}
