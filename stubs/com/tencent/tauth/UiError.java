// Stand-in for the QQ open SDK's com.tencent.tauth.UiError: the error handed to IUiListener.onError.
package com.tencent.tauth;

/**
 * Only errorMessage here; the QQ SDK's UiError also carries errorCode and errorDetail.
 */
public class UiError {
    public String errorMessage;
}
