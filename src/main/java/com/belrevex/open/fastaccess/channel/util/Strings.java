package com.belrevex.open.fastaccess.channel.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Strings {

    /**
     * Null and "" both count as empty, but a string of only spaces does not.
     */
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Phone model text made safe for a request parameter: trimmed, spaces to "_", URL-encoded.
     */
    public static String formatPhoneString(String phone) throws UnsupportedEncodingException {
        if (phone == null) {
            return "";
        }
        // Trimming comes first, so spaces at the ends are dropped rather than turned into "_". For
        // example, " ab cd " becomes "ab_cd".
        return URLEncoder.encode(phone.trim().replace(" ", "_"), "UTF-8");
    }
}
