/*
 * Stores one char as an int under lastPayType in the hl_pay preferences file.
 */
package com.belrevex.sdk.pay.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存用户上一次使用的支付方式
 */
public class PreferencesUtil {
    private SharedPreferences sp;

    public PreferencesUtil(Activity activity) {
        sp = activity.getSharedPreferences("hl_pay", Context.MODE_PRIVATE);
    }

    public void savePayType(char type) {
        // The char is widened to its code, so 'a' is stored as 97 and getLastPayType casts it back
        // to 'a'.
        sp.edit().putInt("lastPayType", type).apply();
    }

    /**
     * 没有记录时返回 0
     */
    public char getLastPayType() {
        return (char) sp.getInt("lastPayType", 0);
    }
}
