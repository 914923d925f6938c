package com.belrevex.open.fastaccess.channel.push;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.push.model.LocalMessage;

/**
 * Local notification control; an implementation may do nothing, as XGPushVoidImpl does.
 */
public interface PushInterface {

    void setPushCallback(PushCallbackInterface callback);

    void clearLocalNotifications(Context context);

    /**
     * Returns the id of the added notification, or -1 when it could not be added.
     */
    long addLocalNotification(Context context, LocalMessage message);
}
