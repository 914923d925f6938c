// Stand-in for the TapTap login SDK's com.taptap.sdk.AccountGlobalError: the error of onLoginError.
package com.taptap.sdk;

public class AccountGlobalError {
    private final String message;

    public AccountGlobalError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
