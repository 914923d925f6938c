/*
 * Sits between the login flow and the game's listener: success stores the response in the shared
 * static AbstractChannelInterfaceImpl.userLoginResponse, logout clears it and failure leaves it
 * alone. Each event then goes on to the wrapped callback, if one was given. setContext fills two
 * static fields shared by every proxy.
 */
package com.belrevex.open.fastaccess.channel.callback;

import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * Wraps the game's LoginCallback: keeps the session's login response
 * (AbstractChannelInterfaceImpl.userLoginResponse) in step and passes each result on.
 */
public class LoginCallbackProxy implements LoginCallback {
    /**
     * Static, so a single setContext call applies to every proxy instance at once.
     */
    private static AbstractChannelInterfaceImpl impl;
    private static String initConfigResponse;

    private final LoginCallback callback;

    public LoginCallbackProxy(LoginCallback callback) {
        this.callback = callback;
    }

    /**
     * Called once the init config has arrived: the channel implementation and the config text.
     */
    public static void setContext(AbstractChannelInterfaceImpl channelImpl, String initConfig) {
        impl = channelImpl;
        initConfigResponse = initConfig;
    }

    @Override
    public void onLoginSuccess(UserLoginResponse response) {
        LogUtil.i("onLoginSuccess uid=" + (response == null ? null : response.getUid()));
        // Stored before forwarding, so the game's callback already sees the new session; a null
        // response is stored as is.
        AbstractChannelInterfaceImpl.userLoginResponse = response;
        if (callback != null) {
            callback.onLoginSuccess(response);
        }
    }

    @Override
    public void onLoginFailed(String message) {
        LogUtil.i("onLoginFailed " + message);
        if (callback != null) {
            callback.onLoginFailed(message);
        }
    }

    @Override
    public void onLogout(Object... params) {
        LogUtil.i("onLogout");
        // Cleared before the game hears of the logout, so its handler already sees no session.
        AbstractChannelInterfaceImpl.userLoginResponse = null;
        if (callback != null) {
            callback.onLogout(params);
        }
    }
}
