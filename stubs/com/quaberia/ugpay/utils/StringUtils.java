// Stand-in for the quaberia ugpay SDK's com.quaberia.ugpay.utils.StringUtils.
package com.quaberia.ugpay.utils;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
