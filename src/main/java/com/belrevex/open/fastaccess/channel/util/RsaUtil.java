package com.belrevex.open.fastaccess.channel.util;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.PayParams;

public class RsaUtil {

    /**
     * Hook for a signed test-pay setting. None is provided here, so the pay parameters are
     * returned as they are.
     */
    public static PayParams changeTestPay(Context context, PayParams payParams, AbstractChannelInterfaceImpl impl) {
        // Returns the same object unchanged; context and impl are not read.
        return payParams;
    }
}
