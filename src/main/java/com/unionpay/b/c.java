package com.unionpay.b;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.unionpay.UPSEInfoResp;
import com.unionpay.utils.j;

final class c implements Handler.Callback
{

    final b a;

    c(b controller)
    {
        a = controller;
    }

    @Override
    public final boolean handleMessage(Message message)
    {
        switch (message.what)
        {
        default:
            break;

        case 4000: 
            a.i.removeMessages(4);
            Bundle bundle = (Bundle)message.obj;
            b.access$9100(a, bundle);
            break;

        case 4: // '\004'
            j.b("uppay", "timeout");
            int i = message.arg1;
            b.access$9000(a, i, UPSEInfoResp.ERROR_TIMEOUT);
            b.access$9300(a);
            break;

        case 1: // '\001'
            a.i.removeMessages(4);
            j.b("uppay", "msg error");
            int arg1 = message.arg1;
            String error = (String)message.obj;
            b.access$9000(a, arg1, error);
            break;
        }
        return false;
    }
}
