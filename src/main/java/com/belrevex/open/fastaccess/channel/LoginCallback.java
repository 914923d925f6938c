package com.belrevex.open.fastaccess.channel;

/**
 * Old-style login listener of the applicationInit(context, init, login, pay) API.
 */
public interface LoginCallback {
    /**
     * This is the old-style listener, not the callback.LoginCallback that setLoginCallback takes.
     */
    void onLoginSuccess(UserLoginResponse response, Object customParam);

    void onLoginFailed(String message, Object customParam);

    void onLogout(Object... params);
}
