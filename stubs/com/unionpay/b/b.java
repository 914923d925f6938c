// Stand-in for the UnionPay SDK's (obfuscated) controller com.unionpay.b.b, holding what its
// Handler.Callback com.unionpay.b.c uses: its handler and the setters for result and error and the timeout clean-up.
package com.unionpay.b;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.unionpay.utils.j;

public class b {
    Handler handler = new Handler(Looper.getMainLooper(), new c(this));
    Bundle result;
    int errorCode;
    String errorMessage;

    static void setResult(b controller, Bundle result) {
        controller.result = result;
    }

    static void setError(b controller, int code, String error) {
        controller.errorCode = code;
        controller.errorMessage = error;
        j.b("uppay", "error " + code + " " + error);
    }

    static void clearMessages(b controller) {
        controller.handler.removeCallbacksAndMessages(null);
    }
}
