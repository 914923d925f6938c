/*
 * Returns true at the first character that Character.isDigit accepts, which includes non-ASCII
 * digits; an empty string gives false.
 */
package com.belrevex.sdk.utils;

public class BelrevexUtil {

    /**
     * 是否含有数字
     */
    public static boolean containNumeric(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
