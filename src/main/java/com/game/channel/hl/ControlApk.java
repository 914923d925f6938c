/*
 * Wraps three Android launch and query calls behind static methods that take an Activity: starting
 * the package installer on an apk path, opening another installed app by package name, and
 * checking whether a package is installed. The methods share no state and may be called in any
 * order.
 */
package com.game.channel.hl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

public class ControlApk {

    // Starts the system installer for the apk at filePath; from Android 7.0 the file is handed
    // over through the app's FileProvider.
    public static void InstallApk(Activity activity, String filePath) {
        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    // Launches the given package's launcher activity.
    public static void StartAnotherApp(Activity activity, String packageName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Log.i("fastaccess_Unity3d_HL_SDK", "StartAnotherApp: no launch intent for " + packageName);
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Only NameNotFoundException maps to false; any package the manager resolves counts as
     * installed.
     */
    public static boolean IsAppInstalled(Activity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
