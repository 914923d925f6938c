package com.belrevex.open.fastaccess.channel.customerservice;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * No-op customer service: no customer-service SDK is in this build, so no message is ever
 * noticed.
 */
public class CustomerServiceVoidImpl {

    /**
     * A single shared instance; getInterface always returns it.
     */
    private static final CustomerServiceVoidImpl instance = new CustomerServiceVoidImpl();

    public static CustomerServiceVoidImpl getInterface() {
        return instance;
    }

    /**
     * Only logs; messageNotice is never called, so the game is never told of a message.
     */
    public void init(Context context, AbstractChannelInterfaceImpl impl, BuildPackageInfo buildPackageInfo,
                     IMessageNotice messageNotice) {
        LogUtil.d("CustomerServiceVoidImpl init");
    }
}
