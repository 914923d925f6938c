/*
 * Logging decorator for the old-style login listener; only onLoginFailed puts its message in the
 * log, while success and logout log just the event name.
 */
package com.belrevex.open.fastaccess.channel;

import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * Wraps an old-style LoginCallback; logs and passes each result on (a null callback is skipped).
 */
public class LoginCallbackProxy implements LoginCallback {
    private final LoginCallback callback;

    public LoginCallbackProxy(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLoginSuccess(UserLoginResponse response, Object customParam) {
        LogUtil.i("onLoginSuccess");
        if (callback != null) {
            // The response and customParam go on untouched.
            callback.onLoginSuccess(response, customParam);
        }
    }

    @Override
    public void onLoginFailed(String message, Object customParam) {
        LogUtil.i("onLoginFailed " + message);
        if (callback != null) {
            callback.onLoginFailed(message, customParam);
        }
    }

    @Override
    public void onLogout(Object... params) {
        LogUtil.i("onLogout");
        if (callback != null) {
            // The varargs array is passed on as it is, so the listener sees the same params.
            callback.onLogout(params);
        }
    }
}
