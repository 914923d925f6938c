/*
 * Logs in with a TapTap access token by handing it to BelrevexService.tapLogin, which sends the
 * HTTP request and calls back with the raw body. On success the "value" object is decoded into
 * BelrevexUserLoginResponse and its nickname fills an AccountInfo. The AccountInfo is then passed
 * to QuickRegisterFragment.onUserLoginResponse. If no input popup is shown,
 * HLAccountSDK.onLoginFinish is called; unlike the QQ flow, the Activity is left open.
 */
package com.belrevex.sdk.service;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.fragment.QuickRegisterFragment;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.DialogUtils;
import com.belrevex.sdk.utils.LoginTypeConstants;

import java.util.Map;

public class TapLoginService
{


	public static void login(final Context context, Map<String, String> params)
	{
		// A missing key gives null, which tapLogin rejects at once with "accessToken is null!",
		// and onFail then toasts that text.
		final String accessToken = params.get("accessToken");
		BelrevexService.tapLogin(context, accessToken, new BelrevexService.HttpResult()
		{
			@Override
			public void onSuccess(String msg)
			{
				LogUtil.d("taptap login Result");
				try {
					// If "value" is absent, model is null and getNickName throws, sending control
					// to the catch block.
					BelrevexUserLoginResponse model = JSON.parseObject(msg).getObject("value",BelrevexUserLoginResponse.class);
					final AccountManager.AccountInfo accountInfo = new AccountManager.AccountInfo();
					accountInfo.setAccount(model.getNickName());
					accountInfo.setLoginType(LoginTypeConstants.tap);
					// The token is kept as the account's pass-through data.
					accountInfo.setExtendInfo(accessToken);
					boolean inputPopShown = QuickRegisterFragment.onUserLoginResponse((Activity)context, msg, accountInfo,LoginTypeConstants.tap, null);
					if(!inputPopShown)
					{
						HLAccountSDK.onLoginFinish(false, new BelrevexUserLoginResponse(), accountInfo.getAccount(), accountInfo.getLoginType(), false, null);
					}

				} catch (Exception e) {
					// Assumes the body carries code and desc. TIMES_NOT_ALLOW_LOGIN gets the
					// anti-addiction prompt and any other code a toast of desc.
					String code  = JSON.parseObject(msg).getString("code");
					String tip = JSON.parseObject(msg).getString("desc");
					LogUtil.d("tapLogin 登录异常:" + e.getMessage() + "\n response:" + msg);
					if (TextUtils.equals(code,"TIMES_NOT_ALLOW_LOGIN")){
						DialogUtils.showPrompt((Activity) context,context.getResources().getText
								(R.string.hl_account_anti).toString(), "确定");
					}else{
						BelrevexToast.makeText(context,tip,Toast.LENGTH_LONG).show();
					}
				}

			}

			@Override
			public void onFail(String msg)
			{
				LogUtil.e("taptap 登录失败:\n response:" + msg);
				// On a network failure BelrevexService has already shown its own toast, so the user
				// sees two.
				BelrevexToast.makeText(context,msg,Toast.LENGTH_LONG).show();
			}
		});
	}

}
