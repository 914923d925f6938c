/*
 * Login callback reporting a code string on success or an error message on failure.
 */
package com.belrevex.sdk.callback;

public interface SdkLoginCallback {
    void onSuccess(String code);
    void onFail(String errorMsg);
}
