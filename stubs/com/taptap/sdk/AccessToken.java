// Stand-in for the TapTap login SDK's com.taptap.sdk.AccessToken: the token handed to
// onLoginSuccess; TapLoginFragment sends it to the server as JSON ({"kid":token,"tokenType":"mac"}).
package com.taptap.sdk;

public class AccessToken {
    private final String kid;

    public AccessToken(String kid) {
        this.kid = kid;
    }

    public String getKid() {
        return kid;
    }

    public String getTokenType() {
        return "mac";
    }
}
