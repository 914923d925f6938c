// Stand-in for the TapTap login SDK's com.taptap.sdk.TapLoginHelper.
// startTapLogin: the user cancels (onLoginCancel), unless a test's own call to
// setSignInAccount(openId, token) has set the account to sign in as; then onLoginSuccess gets that
// account's AccessToken and getCurrentProfile() its Profile until logout().
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;

public class TapLoginHelper {
    private static String signInOpenId;
    private static String signInToken;
    private static TapLoginResultCallback loginCallback;
    private static Profile currentProfile;

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken accessToken);

        void onLoginCancel();

        void onLoginError(AccountGlobalError accountGlobalError);
    }

    /** Test hook: the account the next logins sign in as (null, null: the user cancels). */
    public static void setSignInAccount(String openId, String token) {
        signInOpenId = openId;
        signInToken = token;
    }

    /**
     * clientId is ignored here, while the TapTap SDK sets itself up with it.
     */
    public static void init(Context context, String clientId) {
    }

    public static void registerLoginCallback(TapLoginResultCallback callback) {
        loginCallback = callback;
    }

    public static void startTapLogin(Activity activity, String... permissions) {
        if (signInOpenId == null) {
            loginCallback.onLoginCancel();
            return;
        }
        currentProfile = new Profile(signInOpenId, "TapTap用户");
        loginCallback.onLoginSuccess(new AccessToken(signInToken));
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void logout() {
        currentProfile = null;
    }
}
