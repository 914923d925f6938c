// Stand-in for the UnionPay SDK's com.unionpay.UPPayAssistEx: startPay opens no plugin; it hands the
// calling activity's onActivityResult the extra pay_result "cancel" (unpaid), unless a test's own
// call to setNextPaid(true) made the next answer "success".
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {
    /** Request code of the answer; not 10, which PayActivity reads as the ugpay wallet's answer. */
    private static final int REQUEST_CODE = 11;
    private static boolean nextPaid;

    /** Test hook: the next startPay answers paid. */
    public static void setNextPaid(boolean paid) {
        nextPaid = paid;
    }

    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        final Activity activity = (Activity) context;
        final Intent data = new Intent();
        data.putExtra("pay_result", nextPaid ? "success" : "cancel");
        data.putExtra("result_data", "");
        nextPaid = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // Always 0 here, and tn and mode are ignored; the SDK returns PLUGIN_NOT_FOUND when its
        // payment plugin is missing.
        return 0;
    }
}
