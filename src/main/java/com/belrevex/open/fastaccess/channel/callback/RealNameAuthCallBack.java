package com.belrevex.open.fastaccess.channel.callback;

/**
 * Result of a real-name check: verified, not supported here, or failed.
 */
public interface RealNameAuthCallBack {
    /**
     * @param adult whether the player is an adult
     * @param age   age, or null when unknown
     * @param extra extra text, may be null
     */
    void onSuccess(boolean adult, Integer age, String extra);

    void notSupport();

    void onFail(String msg);
}
