/*
 * Decorator that logs each exit outcome by its event name only, leaving msg out of the log, and
 * then forwards msg unchanged to the game's listener.
 */
package com.belrevex.open.fastaccess.channel;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * Wraps the game's ExitCallback; logs and passes each result on (a null callback is skipped).
 */
public class ExitCallbackProxy implements ExitCallback {
    private final Context context;
    /**
     * May be null, in which case each outcome is only logged.
     */
    private final ExitCallback callback;

    public ExitCallbackProxy(Context context, ExitCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onExitSuccess(String msg) {
        LogUtil.i("onExitSuccess");
        if (callback != null) {
            callback.onExitSuccess(msg);
        }
    }

    @Override
    public void onCustomExit(String msg) {
        LogUtil.i("onCustomExit");
        if (callback != null) {
            callback.onCustomExit(msg);
        }
    }
}
