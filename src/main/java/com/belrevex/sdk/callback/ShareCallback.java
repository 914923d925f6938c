/*
 * Reports a share outcome: a code on success or failure, or a cancellation.
 */
package com.belrevex.sdk.callback;

public interface ShareCallback {
    void onSuccess(String code);
    void onFail(String code);
    void onCancel();
}
