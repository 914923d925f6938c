package com.belrevex.open.fastaccess.channel.customerservice;

import android.os.Message;

/**
 * Told of unread customer-service messages (what 0: arg1 0 none, else some).
 */
public interface IMessageNotice {

    /**
     * Called with an android.os.Message whose what and arg1 carry the state above.
     */
    void notice(Message msg);
}
