/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters, or null
 * for empty input or a failed digest.
 */
package com.quaberia.ugpay.utils.crypto;

import com.quaberia.ugpay.utils.AppConfig;
import com.quaberia.ugpay.utils.LogUtils;
import com.quaberia.ugpay.utils.StringUtils;

import java.security.MessageDigest;

public class Md5Utils {

    private static final String TAG = Md5Utils.class.getName();
    private static boolean DEBUG = AppConfig.DEBUG;
    /**
     * 计算MD5摘要，返回小写十六进制字符串
     */
    public static String md5(String str) {

        if (StringUtils.isEmpty(str)) {
            return null;
        }
        String md5Str = null;

        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            messageDigest.update(str.getBytes());

           md5Str = new String(toHexChars(messageDigest.digest()));
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), DEBUG);
        }


        return md5Str;
    }



    private static final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private static char[] toHexChars(byte[] array) {
        int length = array.length;
        // Two characters per byte, so a 16-byte digest gives 32 characters.
        char[] buf = new char[length << 1];
        for (int i = 0, j = 0; i < length; i++) {
            // Keeps the high nibble and shifts it down unsigned: byte 0xAB gives 0xA0 >>> 4 = 10,
            // which is 'a'.
            buf[j++] = HEX_CHARS[(0xf0 & array[i]) >>> 4];
            buf[j++] = HEX_CHARS[0x0f & array[i]];
        }
        return buf;
    }

}
