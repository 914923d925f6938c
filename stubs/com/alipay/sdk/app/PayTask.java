// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask: pay answers unpaid
// ("resultStatus={6001};memo={用户中途取消};result={}"), unless a test's own call to
// setNextPaid(true) made the next answer paid (resultStatus 9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean nextPaid;

    /** Test hook: the next pay() answers paid. */
    public static void setNextPaid(boolean paid) {
        nextPaid = paid;
    }

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        if (nextPaid) {
            nextPaid = false;
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }

    /**
     * This stub gives a fixed text, where the Alipay SDK gives its own version.
     */
    public String getVersion() {
        return "stand-in";
    }
}
