// Stand-in for the QQ open SDK's com.tencent.connect.UserInfo: getUserInfo answers the signed-in
// user's profile ({"ret":0,"nickname":...}), or cancels when the token has no open id.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (token == null || token.getOpenId() == null) {
            listener.onCancel();
            return;
        }
        JSONObject info = new JSONObject();
        try {
            info.put("ret", 0);
            info.put("nickname", Tencent.NICKNAME);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        listener.onComplete(info);
    }
}
