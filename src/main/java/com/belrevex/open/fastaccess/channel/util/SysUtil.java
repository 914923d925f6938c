/*
 * Static helpers that read device and app facts (package version, screen pixels, heap and storage
 * sizes, CPU hardware name and core count, light sensor and su file presence) and handle two UI
 * concerns: click debouncing and immersive full screen. The methods share no state except
 * lastClickTime, which only isFastDoubleClick reads and writes, so the rest can be called in any
 * order. Byte counts go through toMB, which truncates to whole mebibytes.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SysUtil {

    /**
     * Shared by all callers and guarded by the class lock, since only the synchronized
     * isFastDoubleClick touches it.
     */
    private static long lastClickTime;

    /**
     * True only on the first call ever for this app (kept in shared preferences).
     */
    public static boolean isFirstOpen(Context context) {
        SharedPreferences sp = context.getSharedPreferences("fastaccess_sys", Context.MODE_PRIVATE);
        // The flag is written only after a miss, so every later call returns false until the app's
        // data is cleared.
        if (sp.getBoolean("opened", false)) {
            return false;
        }
        // apply() writes to disk in the background but updates the in-memory value at once, so an
        // immediate second call already sees true.
        sp.edit().putBoolean("opened", true).apply();
        return true;
    }

    /**
     * Package name, version name and version code of the app.
     */
    public static Map<String, String> getPackageInfo(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("packageName", context.getPackageName());
        // packageName is always in the map; the two version keys are missing when the lookup
        // throws.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            map.put("versionName", info.versionName);
            map.put("versionCode", String.valueOf(info.versionCode));
        } catch (Exception e) {
            LogUtil.w("getPackageInfo", e);
        }
        return map;
    }

    /**
     * Screen size as "width*height" in pixels.
     */
    public static String getRatio(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Example: widthPixels 1080 and heightPixels 2340 give "1080*2340".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * [0] the memory the app may use at most, [1] the free part of it, both like "256MB".
     */
    public static String[] getMemoryInfo(Activity activity) {
        Runtime rt = Runtime.getRuntime();
        long max = rt.maxMemory();
        // Free means headroom up to the heap limit: used heap (totalMemory minus freeMemory) is
        // subtracted from maxMemory, so memory not yet claimed from the system counts as free.
        // Example: max 256 MB, total 64 MB and free 16 MB give 256 - 48 = 208 MB.
        long free = max - (rt.totalMemory() - rt.freeMemory());
        return new String[]{toMB(max), toMB(free)};
    }

    /**
     * Storage of the external (or else internal) data directory: type 0 total, 1 free.
     */
    public static String getSDCardMemory(Activity activity, int type) {
        try {
            File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
            StatFs fs = new StatFs(dir.getPath());
            // Any type other than 0 reports available bytes, not only 1.
            long size = type == 0 ? fs.getTotalBytes() : fs.getAvailableBytes();
            return toMB(size);
        } catch (Exception e) {
            // Any failure, such as StatFs rejecting the path, gives "unknown" instead of an
            // exception.
            return "unknown";
        }
    }

    public static String getCpuInfo() {
        // Example: a HARDWARE value h on an 8-core device gives "h,8".
        return Build.HARDWARE + "," + Runtime.getRuntime().availableProcessors();
    }

    /**
     * Emulators usually have no light sensor.
     */
    public static boolean isEmulatorBYLightSensor(Activity activity) {
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // A missing SensorManager is treated like a missing light sensor, so both cases return
        // true.
        return sm == null || sm.getDefaultSensor(Sensor.TYPE_LIGHT) == null;
    }

    public static boolean isRootSystem() {
        // Returns true as soon as a file named su exists in any of these five directories; only
        // existence is checked.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sbin/", "/vendor/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for a second click within 500 ms of the last one.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 500) {
            return true;
        }
        // Only accepted clicks move the time, so taps at t, t+300 and t+600 ms give false, true,
        // false.
        lastClickTime = now;
        return false;
    }

    public static void setFuLLScreen(Activity activity) {
        setFuLLScreen(activity.getWindow());
    }

    /**
     * Full screen with hidden navigation bar (immersive sticky).
     */
    public static void setFuLLScreen(Window window) {
        // A null window is a no-op.
        if (window == null) {
            return;
        }
        // FLAG_FULLSCREEN hides the status bar at window level; the decor flags below also hide
        // navigation, and IMMERSIVE_STICKY lets a swipe show the bars briefly without clearing
        // these flags.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private static String toMB(long bytes) {
        // Integer division truncates: 1572864 bytes (1.5 MiB) gives "1MB", and anything under
        // 1048576 bytes gives "0MB".
        return (bytes / (1024 * 1024)) + "MB";
    }
}
