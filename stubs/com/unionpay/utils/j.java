// Stand-in for the UnionPay SDK's (obfuscated) logger com.unionpay.utils.j, as com.unionpay.b.c calls it.
package com.unionpay.utils;

import android.util.Log;

public class j {
    public static void b(String tag, String msg) {
        Log.d(tag, msg);
    }
}
