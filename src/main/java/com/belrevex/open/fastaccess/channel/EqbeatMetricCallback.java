/*
 * Logs a BI metric response at info level, prefixed so that eqbeat results stand out in the log.
 */
package com.belrevex.open.fastaccess.channel;

import com.belrevex.open.fastaccess.channel.bi.SendBICallback;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

class EqbeatMetricCallback implements SendBICallback {

    @Override
    public void onResult(String response) {
        LogUtil.i("Eqbeat metric response:" + response);
    }
}
