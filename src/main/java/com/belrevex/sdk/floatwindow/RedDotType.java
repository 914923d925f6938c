package com.belrevex.sdk.floatwindow;

/**
 * Kinds of red dot on the float window.
 */
public enum RedDotType {
    /**
     * This is the only value defined, so a switch over this enum has a single case.
     */
    CustomerService
}
