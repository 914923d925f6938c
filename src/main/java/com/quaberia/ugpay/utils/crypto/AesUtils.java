/*
 * Encrypts a string with AES under a 16-character key and returns the ciphertext as lowercase hex.
 * Empty content, an empty key, a wrong key length or any cipher exception all give null, with the
 * cause logged.
 */
package com.quaberia.ugpay.utils.crypto;

import com.quaberia.ugpay.utils.AppConfig;
import com.quaberia.ugpay.utils.LogUtils;
import com.quaberia.ugpay.utils.StringUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    private static final String TAG = AesUtils.class.getName();
    private static boolean DEBUG = AppConfig.DEBUG;

    /**
     * 加密
     */
    public static String encrypt(String content, String key) {
        if (StringUtils.isEmpty(content)) {
            LogUtils.e(TAG, "encrypt content is null", DEBUG);
            return null;
        }

        if (StringUtils.isEmpty(key)) {
            LogUtils.e(TAG, "encrypt key is null", DEBUG);
            return null;
        }

        // Counts characters, not bytes; a non-ASCII key encodes to more than 16 bytes, and unless
        // that is 24 or 32 bytes cipher.init throws and null is returned.
        if (key.length() != 16) {
            LogUtils.e(TAG, "encrypt key length error", DEBUG);
            return null;
        }
        String aesStr = null;
        try {
            byte[] raw = key.getBytes("utf-8");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            // Bare "AES" uses the provider's default transformation, commonly ECB with PKCS5
            // padding, so 5 bytes of content encrypt to 16 bytes, which is 32 hex characters.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] encrypted = cipher.doFinal(content.getBytes("utf-8"));

            // toHex returns uppercase, so the result is lowercased here.
            aesStr = toHex(encrypted).toLowerCase();

        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), DEBUG);
        }

        return aesStr;
    }


    // 二进制转字符串
    private static String toHex(byte[] buf) {
        String result = "";
        for (int i = 0; i < buf.length; i++) {

            // Masking with 0xff drops the sign, so byte -1 becomes "ff" rather than "ffffffff"; a
            // single digit such as "a" is padded to "0a".
            String hex = Integer.toHexString(0xff & buf[i]);
            if (hex.length() == 1) {
                result += "0" + hex;
            } else {
                result += hex;
            }
        }
        return result.toUpperCase();
    }


}
