package com.belrevex.sdk.callback;

public interface RealNameCallBack {

    /**
     * Reports the result of real-name authentication, or a failure reason.
     */
    void onSuccess(boolean isAuthentication, boolean isAdult, int identityCardType, Integer integer, String idCard5, String username);
    void onFail(String msg);
}
