/*
 * Checks whether the user lets this app post notifications and opens the settings screen where
 * that can be changed; the second method picks its screen by Android version.
 */
package com.game.channel.hl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

public class NotificationAccess {

    /**
     * NotificationManagerCompat reads the app-wide switch, not the state of single channels.
     */
    public static boolean GetIsNotifyEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    // Opens this app's notification settings (the app details page before Android 8.0).
    public static void OpenToNotificationSetting(Context context) {
        Intent intent = new Intent();
        // ACTION_APP_NOTIFICATION_SETTINGS exists from Android 8.0 and needs the package as an
        // extra; older versions get the app details page through a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // No FLAG_ACTIVITY_NEW_TASK is added, so the context is expected to be an Activity.
        context.startActivity(intent);
    }
}
