// Stand-in for the QQ open SDK's com.tencent.connect.auth.QQToken: the session that
// Tencent.getQQToken() returns and UserInfo is built with.
package com.tencent.connect.auth;

public class QQToken {
    private final String openId;

    public QQToken(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }
}
