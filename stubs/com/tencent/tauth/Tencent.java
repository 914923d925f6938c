// Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (QQ login and share).
// Login: the user cancels, unless a test's own call to setSignInAccount(openId, token) has set the
// account to sign in as; then onComplete gets {"access_token","expires_in","openid"} of that account.
// Share: the user cancels, unless a test's own call to setNextShareDone(true) made the next share go through.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class Tencent {
    /** Nickname that UserInfo answers for the signed-in account. */
    public static final String NICKNAME = "QQ用户";

    private static String signInOpenId;
    private static String signInToken;
    private static boolean nextShareDone;

    private String accessToken;
    private String openId;

    /** Test hook: the account the next logins sign in as (null, null: the user cancels). */
    public static void setSignInAccount(String openId, String token) {
        signInOpenId = openId;
        signInToken = token;
    }

    /** Test hook: the next shareToQQ completes instead of being cancelled. */
    public static void setNextShareDone(boolean done) {
        nextShareDone = done;
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent();
    }

    /**
     * This stub ignores expiresIn. isSessionValid here checks only that a token and an open id are
     * set, while the QQ SDK also keeps the expiry.
     */
    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null;
    }

    public QQToken getQQToken() {
        return new QQToken(openId);
    }

    public void login(Activity activity, IUiListener listener, HashMap<String, Object> params) {
        if (signInOpenId == null) {
            listener.onCancel();
            return;
        }
        JSONObject response = new JSONObject();
        try {
            response.put("access_token", signInToken);
            response.put("expires_in", "7776000");
            response.put("openid", signInOpenId);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        listener.onComplete(response);
    }

    public void logout(Context context) {
        accessToken = null;
        openId = null;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (!nextShareDone) {
            listener.onCancel();
            return;
        }
        nextShareDone = false;
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        listener.onComplete(response);
    }

    /** Login and share answer at once, so no QQ screen result ever comes back here. */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
    }
}
