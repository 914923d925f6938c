/*
 * Validates account and password input; when a check fails it shows a short toast with the
 * matching error text and returns false.
 */
package com.belrevex.sdk.utils;

import android.app.Activity;
import android.widget.Toast;

import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;

public class BelrevexCheckUtil {

    /**
     * 校验账号 4-20位的账号
     *
     * @param activity      上下文
     * @param account       账号
     * @return 是否校验成功
     */
    public static boolean checkAccountAndToast(Activity activity, String account) {
        // The account must be non-null. Length 4 to 20 is checked before the character rule, so
        // "abc" fails without reaching Util.checkAccount.
        if (account.length() < 4 || account.length() > 20 || !Util.checkAccount(account)) {
            BelrevexToast.makeText(activity, activity.getResources().getString(R.string.hl_ilegal_account_msg), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }


    /**
     * 校验密码
     *
     * @param activity
     * @param password  密码
     * @return
     */
    public static boolean checkPasswordAndToast(Activity activity, String password) {

        // The whole password rule lives in Util.checkPassword; this method only adds the toast.
        if (!Util.checkPassword(password)) {
            BelrevexToast.makeText(activity, activity.getResources().getString(R.string.hl_ilegal_password_msg), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

}
