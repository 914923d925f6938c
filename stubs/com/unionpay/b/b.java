// Stand-in for the UnionPay SDK's (obfuscated) controller com.unionpay.b.b, holding what its
// Handler.Callback com.unionpay.b.c uses: the handler i and the accessors for result, error and timeout.
package com.unionpay.b;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.unionpay.utils.j;

public class b {
    Handler i = new Handler(Looper.getMainLooper(), new c(this));
    Bundle result;
    int errorCode;
    String errorMessage;

    static void access$9100(b controller, Bundle result) {
        controller.result = result;
    }

    static void access$9000(b controller, int code, String error) {
        controller.errorCode = code;
        controller.errorMessage = error;
        j.b("uppay", "error " + code + " " + error);
    }

    static void access$9300(b controller) {
        controller.i.removeCallbacksAndMessages(null);
    }
}
