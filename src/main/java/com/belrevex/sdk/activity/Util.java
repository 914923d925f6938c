/*
 * Stateless static helpers. isSuccess builds on checkHttpResponse and fastjson's object check
 * before reading "code", and createFailInfo turns a parsed reply into text for the user. The check
 * methods use anchored regexes, so the whole string must match. The rest wire an IME done key,
 * read the line number and format millisecond strings.
 */
package com.belrevex.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Server reply checks ({code, desc, value}), input rules and resource lookups by name.
 */
public class Util {

    public static int getResID(Context context, String name, String type) {
        // Returns 0 when no resource of that name and type exists in the app package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * 是否收到了响应内容
     */
    public static boolean checkHttpResponse(String response) {
        return response != null && response.trim().length() > 0;
    }

    /**
     * 响应码是否为 SUCCESS
     */
    public static boolean isSuccess(String response) {
        // Blank text, or text that is not a JSON object such as an array, is failure, so
        // parseObject below only sees object text.
        if (!checkHttpResponse(response) || !JSON.isValidObject(response)) {
            return false;
        }
        // The comparison is case-sensitive; a missing code gives null and so false.
        return "SUCCESS".equals(JSON.parseObject(response).getString("code"));
    }

    /**
     * 失败信息：desc，没有时用 code
     */
    public static String createFailInfo(JSONObject json) {
        String desc = json.getString("desc");
        // An empty or missing desc falls back to code, which may itself be null.
        return TextUtils.isEmpty(desc) ? json.getString("code") : desc;
    }

    /**
     * 11位手机号
     */
    public static boolean checkPhone(String phone) {
        // Example: "1" followed by ten digits passes; a leading "+86" or a first digit other than
        // 1 fails.
        return phone != null && Pattern.matches("^1\\d{10}$", phone);
    }

    public static boolean checkEmail(String email) {
        return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
    }

    /**
     * 账号只含字母、数字、下划线
     */
    public static boolean checkAccount(String account) {
        // An empty string fails because + needs at least one character.
        return account != null && Pattern.matches("^[A-Za-z0-9_]+$", account);
    }

    /**
     * 密码 6-20 位可见字符
     */
    public static boolean checkPassword(String password) {
        // The range 0x21-0x7E is printable ASCII without space, so a space or any non-ASCII
        // character fails.
        return password != null && Pattern.matches("^[\\x21-\\x7E]{6,20}$", password);
    }

    /**
     * 软键盘的完成键点击按钮
     */
    public static void processKeyDone(TextView textView, final Button button) {
        textView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other actions return false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    button.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 本机号码，读不到时为 null
     */
    public static String readPhoneNumber(Activity activity) {
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm.getLine1Number();
            // Only the +86 prefix is stripped; numbers with other country codes are returned as
            // read.
            if (number != null && number.startsWith("+86")) {
                number = number.substring(3);
            }
            return number;
        } catch (Exception e) {
            // Any exception, such as a SecurityException when the phone permission is missing,
            // gives null.
            return null;
        }
    }

    /**
     * @param millis 毫秒数
     */
    public static String dateFormat(String millis, String pattern) {
        // Text that is not a long throws NumberFormatException; the default locale and time zone
        // are used.
        return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(millis)));
    }
}
