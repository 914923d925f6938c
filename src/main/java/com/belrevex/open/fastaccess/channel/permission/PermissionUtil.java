/*
 * Each request drains the shared registry in Permission, so a permission registered once is
 * offered to one request only. The Permission object gets all registered details first, then only
 * the not-yet-granted names go to PermissionsActivity. Its callBack runs once either way, whatever
 * the user chose.
 */
package com.belrevex.open.fastaccess.channel.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.belrevex.open.fastaccess.channel.ChannelInfo;
import com.belrevex.open.fastaccess.channel.callback.CommonCallback;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.util.PermissionsActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asks for the permissions registered through Permission.setPermissions, through
 * PermissionsActivity. With nothing registered, or everything already granted, callBack() runs
 * at once.
 */
public class PermissionUtil {

    /**
     * channelInfo is not read; this behaves exactly like requestPermissions.
     */
    public static void requestPermission(Activity activity, Permission permission, ChannelInfo channelInfo) {
        requestPermissions(activity, permission);
    }

    public static void requestPermissions(Activity activity, final Permission permission) {
        Map<String, String> details;
        // Copy and clear under the same lock setPermissions uses, so an entry registered meanwhile
        // is kept whole for the next request instead of being lost mid-copy.
        synchronized (Permission.permissions) {
            details = new LinkedHashMap<String, String>(Permission.permissions);
            Permission.permissions.clear();
        }
        // Receives every registered entry, already granted ones included, before any check is
        // made.
        permission.setPermissionsDetails(details);
        ArrayList<String> needRequest = new ArrayList<String>();
        for (String name : details.keySet()) {
            // Checked against this process's own pid and uid.
            if (activity.checkPermission(name, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                needRequest.add(name);
            }
        }
        LogUtil.i("requestPermissions " + needRequest);
        // Example: CAMERA and RECORD_AUDIO registered with CAMERA already granted gives
        // needRequest [RECORD_AUDIO], so only that one is asked for.
        if (needRequest.isEmpty()) {
            permission.callBack();
            return;
        }
        PermissionsActivity.request(activity, needRequest, 2, new CommonCallback() {
            @Override
            public void process(int functionCode, boolean success, Object... objects) {
                LogUtil.i("requestPermissions result " + success);
                // Runs whatever success says, so the caller must check the grants itself if it
                // needs them.
                permission.callBack();
            }
        });
    }

    /**
     * PermissionsActivity handles its own results; these only log.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.d("PermissionUtil onRequestPermissionsResult " + requestCode);
    }

    public static void onResume(Context context) {
        LogUtil.d("PermissionUtil onResume");
    }

    public static void onStop(Context context) {
        LogUtil.d("PermissionUtil onStop");
    }
}
