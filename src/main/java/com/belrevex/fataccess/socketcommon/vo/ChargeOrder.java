package com.belrevex.fataccess.socketcommon.vo;

/**
 * A paid order the server pushes to the pay-notice client (see HClient). The proxy hands it on
 * as JSON; HLPaySDK reads "channel".
 */
public class ChargeOrder {

    /**
     * Both fields stay null when the server's JSON lacks them. fastjson fills them through the
     * setters.
     */
    private String orderId;
    private String channel;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
