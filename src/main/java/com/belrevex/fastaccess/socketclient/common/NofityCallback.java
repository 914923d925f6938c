package com.belrevex.fastaccess.socketclient.common;

import com.belrevex.fataccess.socketcommon.vo.ChargeOrder;

/**
 * Called on the client's socket thread for each ChargeOrder the server sends.
 */
public interface NofityCallback {

    /**
     * Further orders are not read until this returns. If it throws, the connection drops and a
     * reconnect follows.
     */
    void callback(ChargeOrder chargeOrder);
}
