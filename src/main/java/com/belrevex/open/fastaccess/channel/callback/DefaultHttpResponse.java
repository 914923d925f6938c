package com.belrevex.open.fastaccess.channel.callback;

import android.app.Activity;

import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * What HttpTask hands its result to: logs it and passes it to the caller's response, so an
 * exception thrown there is logged instead of reaching the main looper.
 */
public class DefaultHttpResponse implements AsyncHttpResponse {
    private final Activity activity;
    private final AsyncHttpResponse response;

    public DefaultHttpResponse(Activity activity, AsyncHttpResponse response) {
        this.activity = activity;
        this.response = response;
    }

    @Override
    public void getMsg(int status, String msg) {
        // Only statuses other than 1 (ok) are logged here.
        if (status != 1) {
            LogUtil.w("http status=" + status + ", msg=" + msg);
        }
        // Without a caller's response the result is only logged.
        if (response == null) {
            return;
        }
        try {
            response.getMsg(status, msg);
        } catch (Exception e) {
            LogUtil.e("http response handler failed", e);
        }
    }
}
