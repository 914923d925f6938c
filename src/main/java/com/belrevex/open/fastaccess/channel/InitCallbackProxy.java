/*
 * Decorator around the game's init listener that also records the outcome in the implementation's
 * init flag.
 */
package com.belrevex.open.fastaccess.channel;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * Wraps the game's InitCallback: a success marks the channel implementation as initialised
 * (isInit()) before the game hears of it.
 */
public class InitCallbackProxy implements InitCallback {
    private final Context context;
    private final InitCallback callback;
    /**
     * Must be non-null: both outcomes call setInit on it.
     */
    private final AbstractChannelInterfaceImpl impl;

    public InitCallbackProxy(Context context, InitCallback callback, AbstractChannelInterfaceImpl impl) {
        this.context = context;
        this.callback = callback;
        this.impl = impl;
    }

    @Override
    public void onInitSuccess(String productInfo) {
        LogUtil.i("onInitSuccess " + productInfo);
        impl.setInit(true);
        // A null game callback still gets the flag updated above.
        if (callback != null) {
            callback.onInitSuccess(productInfo);
        }
    }

    @Override
    public void onInitFail(String reason) {
        LogUtil.e("onInitFail " + reason);
        // A failure clears the flag even after an earlier success.
        impl.setInit(false);
        if (callback != null) {
            callback.onInitFail(reason);
        }
    }
}
