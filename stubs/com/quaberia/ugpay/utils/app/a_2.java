// Stand-in for the quaberia ugpay SDK's (obfuscated) com.quaberia.ugpay.utils.app.a_2: a(Context, pkg)
// is the installed-app check, which the first commit has as AppUtils.isAppInstalled.
package com.quaberia.ugpay.utils.app;

import android.content.Context;

public class a_2 {
    public static boolean a(Context context, String appPackage) {
        return AppUtils.isAppInstalled(context, appPackage);
    }
}
