/*
 * Generic result callback carrying a numeric code, success flag and extra values.
 */
package com.belrevex.open.fastaccess.channel.callback;

public interface CommonCallback {
    void process(int code, boolean success, Object... params);
}
