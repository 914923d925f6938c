// Stand-in for the quaberia ugpay SDK's com.quaberia.ugpay.PayManage: pay opens no wallet; it hands the
// activity's onActivityResult(requestCode, RESULT_OK, data) the answer the wallet would give:
// extra "status" -1 (unpaid), unless a test's own call to setNextPaid(true) made the next answer
// status 100 (paid) with "msg" {"biz_content": the order's biz_content}.
package com.quaberia.ugpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.quaberia.ugpay.entity.OrderInfo;

import java.lang.reflect.Method;

public class PayManage {
    private static boolean nextPaid;
    private final Activity activity;

    /** Test hook: the next pay answers paid. */
    public static void setNextPaid(boolean paid) {
        nextPaid = paid;
    }

    public PayManage(Activity activity) {
        this.activity = activity;
    }

    public void pay(OrderInfo orderInfo, final int requestCode) {
        final Intent data = new Intent();
        if (nextPaid) {
            JSONObject msg = new JSONObject();
            msg.put("biz_content", orderInfo.getBiz_content());
            data.putExtra("status", 100);
            data.putExtra("msg", msg.toJSONString());
        } else {
            data.putExtra("status", -1);
            data.putExtra("msg", "用户取消支付");
        }
        nextPaid = false;
        // The answer is posted to the main looper, so it arrives only after pay returns and the
        // looper runs. onActivityResult is called directly on the activity, with RESULT_OK even
        // when unpaid.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, requestCode, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
