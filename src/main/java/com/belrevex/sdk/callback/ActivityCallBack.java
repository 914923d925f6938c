/*
 * Single callback for a back press, returning a boolean to its caller.
 */
package com.belrevex.sdk.callback;

public interface ActivityCallBack {
    boolean onBackPressed();
}
