package com.belrevex.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Mainland 18-digit identity card number: 17 digits, a real birth date (yyyyMMdd from the 7th digit,
 * not in the future) and the mod-11 check digit (0-9 or X).
 */
public class IDCardChecker {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public boolean verify(String idCard) {
        if (idCard == null || !idCard.matches("^\\d{17}[0-9Xx]$")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects dates such as 20230230 instead of rolling them over into March.
        format.setLenient(false);
        try {
            Date birth = format.parse(idCard.substring(6, 14));
            if (birth.after(new Date())) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        // The weighted sum of the first 17 digits, mod 11, indexes the expected check code; a
        // lowercase x counts as X.
        return CHECK_CODES[sum % 11] == Character.toUpperCase(idCard.charAt(17));
    }
}
