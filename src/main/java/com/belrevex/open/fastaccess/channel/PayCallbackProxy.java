package com.belrevex.open.fastaccess.channel;

import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * Wraps the game's PayCallback; logs and passes each result on (a null callback is skipped).
 */
public class PayCallbackProxy implements PayCallback {
    private final PayCallback callback;

    /**
     * callback may be null; results are then only logged.
     */
    public PayCallbackProxy(PayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String msg) {
        LogUtil.i("pay onSuccess " + msg);
        if (callback != null) {
            callback.onSuccess(msg);
        }
    }

    @Override
    public void onFail(String msg) {
        // Failures are logged at info level, the same as successes.
        LogUtil.i("pay onFail " + msg);
        if (callback != null) {
            callback.onFail(msg);
        }
    }
}
