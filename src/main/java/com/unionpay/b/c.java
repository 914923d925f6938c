/*
 * Routes Handler messages by their what code. 4000 cancels any queued message 4 and passes the
 * Bundle in obj to b.setResult. 4 reports ERROR_TIMEOUT with arg1. 1 cancels message 4 and reports
 * the String in obj with arg1.
 */
package com.unionpay.b;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.unionpay.UPSEInfoResp;
import com.unionpay.utils.j;

final class c implements Handler.Callback
{

    final b controller;

    c(b controller)
    {
        this.controller = controller;
    }

    @Override
    public final boolean handleMessage(Message message)
    {
        switch (message.what)
        {
        default:
            break;

        case 4000: 
            // Removing the queued message 4 keeps the timeout case from firing after a result has
            // arrived.
            controller.handler.removeMessages(4);
            b.setResult(controller, (Bundle)message.obj);
            break;

        case 4:
            j.b("uppay", "timeout");
            b.setError(controller, message.arg1, UPSEInfoResp.ERROR_TIMEOUT);
            b.clearMessages(controller);
            break;

        case 1:
            controller.handler.removeMessages(4);
            j.b("uppay", "msg error");
            b.setError(controller, message.arg1, (String)message.obj);
            break;
        }
        // Returning false lets the Handler also run its own handleMessage for every message.
        return false;
    }
}
