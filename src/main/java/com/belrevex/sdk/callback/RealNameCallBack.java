/*
 * Reports a real-name check: identity and adult details on success, a message string on failure.
 */
package com.belrevex.sdk.callback;

public interface RealNameCallBack {

    void onSuccess(boolean isAuthentication, boolean isAdult, int identityCardType, Integer age, String identityCard, String username);
    void onFail(String msg);
}
