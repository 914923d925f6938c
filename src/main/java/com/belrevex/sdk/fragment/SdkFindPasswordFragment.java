/*
 * Resets an account password using a code sent to a phone, or to an email address when the SDK
 * runs oversea. onCreateView inflates the layout, sets the title and the password hint, and keeps
 * the contact and password fields. The verify-code button checks the contact value and requests a
 * code over HttpTask; getCodeCount switches later requests from the SMS endpoint to the audio
 * endpoint. Submit validates the input through SdkRegistPhoneFragment.preCheck and calls
 * BelrevexService.resetPassword. The returned login then goes to the shared login handler, and the
 * saved password for that uid is updated.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;
import com.belrevex.sdk.service.BelrevexService;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.LoginTypeConstants;

import java.util.HashMap;
import java.util.Map;

public class SdkFindPasswordFragment extends BaseFragment {

	private Activity activity;
	private View baseView;
	private TextView phoneView;
	private TextView passwordView;
	/**
	 * Counts successful code requests. It rises only in the success branch, so failed requests do
	 * not move the user toward the audio endpoint. As an instance field it lasts as long as this
	 * fragment object.
	 */
	private int getCodeCount = 0;

	/**
	 * Delegates to baseView, so it only works after onCreateView has assigned baseView.
	 */
	public View findViewById(int id) {
		return baseView.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		baseView = inflater.inflate(getResources().getIdentifier("hl_sdk_find_pwd_phone", "layout", activity.getPackageName()), container, false);

		String msg = container.getResources().getText(R.string.hl_sdk_find_pwd_phone_reset).toString();
		TitleFragment.setValues(activity, baseView, msg);

		String password = container.getResources().getText(R.string.hl_new_password).toString();
		PasswordFragment.setHint(activity, baseView, password);

		phoneView = (TextView) findViewById(getResources().getIdentifier("hl_login_edit_account", "id", activity.getPackageName()));
		passwordView = (TextView) findViewById(getResources().getIdentifier("hl_login_edit_pwd", "id", activity.getPackageName()));


		VerifyCodeFragment.setVerifyCodeBtnClickListener(activity, phoneView, baseView, new VerifyCodeFragment.VerifyCodeBtnClickListener() {

			@Override
			public void onClick(final VerifyCodeFragment.SendResultListener sendResultListener) {
				final String mobile = phoneView.getText().toString();
				// In oversea mode the field must hold an email address, yet it is still sent under
				// the "mobile" key.
				if (HLAccountSDK.isOversea()) {
					if (!Util.checkEmail(mobile)) {
						int error = R.string.hl_input_correct_email;
						// Each rejection calls onFail so the code button can leave its sending
						// state; every failing branch below does the same.
						sendResultListener.onFail();
						Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					if (!Util.checkPhone(mobile)) {
						int error = R.string.hl_input_correct_phone;
						sendResultListener.onFail();
						Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
						return;
					}
				}

				String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
				// The product id is turned into a string by concatenation so that it fits the
				// String map.
				String productId = HLAccountSDK.instance.buildPackageInfo.getProductId() + "";
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", mobile);
				params.put("productId", productId);

				// With a limit of N, requests made while the count is 0 to N-1 go to the SMS
				// endpoint and later ones to the audio endpoint. For example, with N = 2 the third
				// successful request is a voice call.
				if (getCodeCount < LoginTypeConstants.SMS_TO_PHONE_COUNT) {
					// 找回密码发送短信
					url = url + "/login/getFindPasswordCode.hl";
				} else {
					// 发送语音
					url = url + "/login/getAudioFindPasswordCode.hl";
				}

				// A resultCode of 1 means the request completed; the body is still checked before
				// it counts as a success. Any other code is treated as a communication failure.
				new HttpTask(activity, new AsyncHttpResponse() {
					@Override
					public void getMsg(int resultCode, String msg) {
						if (1 == resultCode) {
							// A body that fails this check is shown as a network error and does
							// not touch the counter.
							boolean flag = Util.checkHttpResponse(msg);
							if(!flag){
								sendResultListener.onFail();
								Toast.makeText(activity, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
								return;
							}
							Log.d("fastaccess", "请求结果：" + msg);

							if (Util.isSuccess(msg)) {
								// The counter is raised before onSuccess, so the next click
								// already sees the new count.
								getCodeCount++;
								sendResultListener.onSuccess();
								Toast.makeText(activity, R.string.hl_find_password_code_status, Toast.LENGTH_LONG).show();
							} else {
								sendResultListener.onFail();
								// The error text is built from the server's JSON body rather than
								// a fixed string.
								BelrevexToast.makeText(activity, Util.createFailInfo(JSON.parseObject(msg)), Toast.LENGTH_LONG).show();
							}
						} else {
							sendResultListener.onFail();
							Toast.makeText(activity, R.string.hl_java_code_community2, Toast.LENGTH_LONG).show();
						}
					}
				}).setUrl(url).setParams(params).executeOnHttpTaskExecutor();
			}
		});


		Button hl_Submit = (Button) findViewById(Util.getResID(activity, "hl_Submit", "id"));
		hl_Submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final String mobile = phoneView.getText().toString();
				// The code is read through VerifyCodeFragment from the activity, not from a field
				// kept here.
				String code = VerifyCodeFragment.getVerifyCode(activity);
				final String password = passwordView.getText().toString();

				if (!SdkRegistPhoneFragment.preCheck(activity, mobile, password, code)) {
					return;
				}

				// The map holds Object values, unlike the String map used for the code request.
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("mobile", mobile);
				param.put("code", code);
				param.put("password", password);

				BelrevexService.resetPassword(activity, param, true, new BelrevexService.HttpResult() {
					@Override
					public void onSuccess(String response) {
						try {
							// The login data sits under "value" in the response. A missing
							// extendInfo, a bad body or a non-string authToken (cast below) ends
							// in the catch block.
							BelrevexUserLoginResponse belrevexResponse = JSON.parseObject(response).getObject("value", BelrevexUserLoginResponse.class);
							Object authToken = belrevexResponse.getExtendInfo().get("authToken");
							// 重置成功后，更新当前用户和密码
							final AccountManager.AccountInfo ai = new AccountManager.AccountInfo();
							ai.setAccount(mobile);
							ai.setPassword(password);
							ai.setExtendInfo((String)authToken);
							// The new password and auth token are saved together with the phone as
							// the account; the flag tells whether the login was accepted.
							boolean flag = QuickRegisterFragment.onUserLoginResponse(activity, response, ai, LoginTypeConstants.belrevex, null);
							if(flag){
								// Only an accepted login updates the stored password, keyed by the
								// uid now held in HLAccountSDK.instance.response.
								AccountManager.updatePwdByUid(HLAccountSDK.instance.response.getUid(), password, LoginTypeConstants.belrevex);
							}
						} catch (Exception e) {
							// Shows the server's failure text from the same response and logs the
							// exception message together with the raw body.
							BelrevexToast.makeText(activity, Util.createFailInfo(JSON.parseObject(response)), Toast.LENGTH_LONG).show();
							LogUtil.d("tryLogin 登录异常:" + e.getMessage() + "\n response:" + response);
						}
					}

					@Override
					public void onFail(String msg) {}
				});
			}
		});

		// Hands the password field and the submit button to Util.processKeyDone.
		Util.processKeyDone(passwordView, hl_Submit);

		return baseView;
	}

}
