/*
 * Stands in for push registration: the regist overloads only log, the lifecycle and callback hooks
 * do nothing and no local notification is ever added.
 */
package com.belrevex.open.fastaccess.channel.push;

import android.content.Context;
import android.content.Intent;

import com.belrevex.open.fastaccess.channel.push.model.LocalMessage;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * No-op push: stands where the Tencent XG push would be. Nothing is registered or shown.
 */
public class XGPushVoidImpl implements PushInterface {

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final XGPushVoidImpl instance = new XGPushVoidImpl();

    public static XGPushVoidImpl getInstance() {
        return instance;
    }

    /**
     * All arguments are ignored; nothing is registered.
     */
    public void regist(Context context, long accessId, String accessKey, int productId, int channelId, String channel) {
        LogUtil.d("XGPushVoidImpl regist");
    }

    public void regist(Context context, long accessId, String accessKey, int productId, int channelId, String channel,
                       String username, Long uid) {
        // Only the username is logged; uid and the keys are not read.
        LogUtil.d("XGPushVoidImpl regist " + username);
    }

    /**
     * Empty lifecycle hooks, safe to call in any order.
     */
    public void onPause(Context context) {
    }

    public void onResume(Context context) {
    }

    public void onNewIntent(Context context, Intent intent) {
    }

    @Override
    public void setPushCallback(PushCallbackInterface callback) {
    }

    @Override
    public void clearLocalNotifications(Context context) {
    }

    @Override
    public long addLocalNotification(Context context, LocalMessage message) {
        // Per PushInterface, -1 means the notification could not be added, so callers see every
        // add as failed.
        return -1;
    }
}
