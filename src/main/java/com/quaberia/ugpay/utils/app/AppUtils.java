/*
 * Reads the running app's own package metadata (version name, version code, package name and
 * label) and checks whether another package is installed, each through the PackageManager of a
 * caller-supplied Context. Every method returns null, -1 or false when the context is null or the
 * lookup throws, and logs the exception instead of propagating it. A static initializer fetches
 * the process Application by reflection when the class first loads and keeps it in a static field.
 */
package com.quaberia.ugpay.utils.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quaberia.ugpay.utils.AppConfig;
import com.quaberia.ugpay.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Stack;

public class AppUtils {
    private static final String TAG = AppUtils.class.getName();
    /**
     * Read once when the class initializes; later changes to AppConfig.DEBUG are not seen here.
     */
    private static boolean DEBUG = AppConfig.DEBUG;
    private static Application application;
    private static Stack<Activity> activityStack = new Stack<>();// activity栈
    static {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentApplication = activityThread.getDeclaredMethod("currentApplication");
            currentApplication.setAccessible(true);
            // currentApplication is static, so it is invoked with a null receiver; if any
            // reflective step throws, application stays null and the failure is only logged.
            application = (Application) currentApplication.invoke(null);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), DEBUG);
        }
    }

    @SuppressWarnings("unused")
    private static int state = -1;

    /**
     * 获取版本名称
     * @return 当前应用的版本名称
     */
    public static String getVersionName(Context context) {
        String version = null;

        if (context == null) {

            return null;
        }
        PackageManager packageManager = context.getPackageManager();

        try {
            PackageInfo packInfo;
            // Flags 0 requests only basic package info; versionName may itself be null, which is
            // then returned as is.
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (packInfo != null) {
                version = packInfo.versionName;
            }
        } catch (Exception e) {
            // Covers NameNotFoundException as well, so any lookup failure yields null.
            LogUtils.e(TAG, e.getMessage(), DEBUG);
        }


        return version;
    }

    public static boolean isAppInstalled(Context context, String appPackage) {
        if (context == null) {
            return false;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            // Scans the full installed list rather than looking up one package.
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
            for (int i = 0; i < packageInfos.size(); i++) {
                String packageName = packageInfos.get(i).packageName;
                // Comparison ignores case, so "Com.Example" matches "com.example"; a null
                // appPackage never matches and the result is false.
                if (packageName.equalsIgnoreCase(appPackage)) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e, DEBUG);
        }

        return false;
    }

    /**
     * 获取版本号
     * @return 当前应用的版本号 versionCode
     */
    public static int getVersionCode(Context context) {
        int versionCode = -1;

        if (context == null) {

            return versionCode;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo;
            // Goes through getPackageName, which only returns null if the context call throws;
            // GET_ACTIVITIES fills the activity list, which is not read here.
            packInfo = packageManager.getPackageInfo(getPackageName(context), PackageManager.GET_ACTIVITIES);
            if (packInfo != null) {
                versionCode = packInfo.versionCode;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), DEBUG);
        }

        return versionCode;
    }


    /**
     * 获取包名
     * 
     * @return 当前包名
     */
    public static String getPackageName(Context context) {
        String pkgName = null;

        if (context == null) {
            LogUtils.d(TAG, "context 为空", DEBUG);
            return pkgName;
        }

        try {
            pkgName = context.getPackageName();
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), DEBUG);
        }

        return pkgName;
    }

    /**
     * 获取配置applicaion中的android:lable
     * 
     * @return 当前应用名称
     */
    public static String getAppName(Context context) {
        String appName = null;

        if (context == null) {
            LogUtils.e(TAG, "context 为空", DEBUG);
            return appName;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo;
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (packInfo != null) {
                // labelRes is 0 when the manifest label is a literal string; getString(0) then
                // throws, the exception is caught and null is returned.
                int labelRes = packInfo.applicationInfo.labelRes;
                appName = context.getResources().getString(labelRes);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), DEBUG);
        }

        return appName;

    }
}
