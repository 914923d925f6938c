// Stand-in for the TapTap login SDK's com.taptap.sdk.Profile: the signed-in user's open id and name.
package com.taptap.sdk;

public class Profile {
    private final String openid;
    private final String name;

    public Profile(String openid, String name) {
        this.openid = openid;
        this.name = name;
    }

    public String getOpenid() {
        return openid;
    }

    public String getName() {
        return name;
    }
}
