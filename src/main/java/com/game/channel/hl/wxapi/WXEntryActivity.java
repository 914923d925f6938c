/*
 * Builds the IWXAPI in onCreate, passes each incoming intent to handleIntent, and gets onReq or
 * onResp called back as the event handler. It closes itself when an intent is not WeChat's or a
 * callback has run. Login and share results reach other SDK code only through static entry points.
 */
package com.game.channel.hl.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.fragment.WxLoginFragment;
import com.belrevex.sdk.share.ShareUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat answers here: a login code goes to WxLoginFragment.wxLogin, a share result to the
 * ShareCallback kept by ShareUtils; then the activity finishes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate and reused by onNewIntent, which relies on onCreate having run first.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id comes from the account SDK's channel info, so HLAccountSDK.instance must be
        // set before WeChat opens this activity; false turns off the SDK's signature check.
        api = WXAPIFactory.createWXAPI(this, HLAccountSDK.instance.channelInfo.getWx_appId(), false);
        // handleIntent returns false for an intent it cannot read as WeChat's; without finish,
        // this activity, which sets no content, would stay open.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest result when the activity is reused.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled, only closed.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // A failed or cancelled login sends nothing to the login fragment.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                WxLoginFragment.getInstance().wxLogin(((SendAuth.Resp) resp).code);
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && ShareUtils.mShareCallback != null) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                ShareUtils.mShareCallback.onSuccess(String.valueOf(resp.errCode));
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ShareUtils.mShareCallback.onCancel();
            } else {
                // Other codes reach onFail as the code and errStr joined by a comma, e.g. errCode
                // -3 with errStr "denied" gives "-3,denied".
                ShareUtils.mShareCallback.onFail(resp.errCode + "," + resp.errStr);
            }
        }
        // Every response closes the activity, including types neither branch handles.
        finish();
    }
}
