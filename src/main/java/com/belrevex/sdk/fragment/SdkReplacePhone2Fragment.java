/*
 * Second step of changing the bound phone, or the email on oversea builds. The user enters the new
 * contact, requests a verification code for it, then submits it together with the old contact and
 * old code received through the fragment arguments. The code-request button is wired through
 * VerifyCodeFragment, whose SendResultListener gets onSuccess or onFail on every path, and the
 * submit button posts to changePhone.hl. Both requests carry the same identity fields taken from
 * the SDK's stored login response. After a confirmed change, AccountManager and the in-memory
 * login info are updated before the fragments are removed.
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
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.util.HashMap;
import java.util.Map;

public class SdkReplacePhone2Fragment extends BaseFragment {
	private View baseView;
	private Activity activity;
	private TextView tv_account;
	/**
	 * Captured once when the fragment is constructed, so if HLAccountSDK.instance.response is
	 * reassigned later, this screen's requests still send the earlier object's token and ids.
	 */
	UserLoginResponse response = HLAccountSDK.instance.response;
	// 获取验证码的次数，达到200次后改用语音验证码接口
	private int getCodeCount = 0;
	/**
	 * Base URL of the open API; each of the three endpoints below is appended to it.
	 */
	final String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
	String productId = HLAccountSDK.instance.buildPackageInfo.getProductId() + "";

	public View findViewById(int id) {
		return baseView.findViewById(id);
	}

	/**
	 * The submit handler reads oldCode and oldPhone back from these arguments and sends them to
	 * the server, so the fragment has to be built here for getArguments to hold them.
	 */
	public static BaseFragment getFragment(String oldCode, String oldPhone) {
		Bundle args = new Bundle();
		args.putString("oldCode", oldCode);
		args.putString("oldPhone", oldPhone);
        SdkReplacePhone2Fragment fragment = new SdkReplacePhone2Fragment();
        fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup groupView, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		String format = "";
		baseView = inflater.inflate(R.layout.hl_sdk_replace_phone_2, groupView, false);
		format = activity.getResources().getText(R.string.hl_new_phone_verification).toString();
		TitleFragment.setValues(activity, baseView, format);
		// The account field is looked up by resource name at runtime rather than through a
		// generated R id.
		tv_account = (TextView) findViewById(getResources().getIdentifier("hl_login_edit_account", "id", getPackageName()));
		// VerifyCodeFragment owns the code button and code field; this listener only decides
		// whether a send succeeded, and every early return and every response path reports to
		// sendResultListener.
		VerifyCodeFragment.setVerifyCodeBtnClickListener(activity, tv_account, baseView, new VerifyCodeFragment.VerifyCodeBtnClickListener() {
			@Override
			public void onClick(final VerifyCodeFragment.SendResultListener sendResultListener) {
				String mobile = tv_account.getText().toString();
				// Oversea builds treat the account field as an email address, others as a phone
				// number; the same branch is repeated on submit and again after a successful
				// change.
				if (HLAccountSDK.isOversea()) {
					if (!Util.checkEmail(mobile)) {
						sendResultListener.onFail();
						Toast.makeText(activity, R.string.hl_input_correct_email, Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					if (!Util.checkPhone(mobile)) {
						sendResultListener.onFail();
						Toast.makeText(activity, R.string.hl_input_correct_phone, Toast.LENGTH_SHORT).show();
						return;
					}
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", mobile);
				params.put("productId", productId);
				params.put("accessToken", response.getAccessToken());
				params.put("uid", response.getUid() + "");
				params.put("channelUid", response.getChannelUid());
				params.put("channel", response.getChannel());
				String cUrl = "";
				// getCodeCount grows only on a successful send, so if SMS_TO_PHONE_COUNT were 3,
				// the first three successful sends use getChangePhoneCode.hl and every request
				// after them goes to getAudioAAAAABBBBB.hl.
				if (getCodeCount < LoginTypeConstants.SMS_TO_PHONE_COUNT) {
					cUrl = url + "/login/getChangePhoneCode.hl";
				} else {
					cUrl = url + "/login/getAudioAAAAABBBBB.hl";
				}
				new HttpTask(activity, new AsyncHttpResponse() {
					@Override
					public void getMsg(int status, String responseStr) {
						// Status 1 means the HTTP call completed; any other status falls through
						// to the generic failure toast at the end.
						if (1 == status) {
							// 如果http请求失败，会返回失败页面，需要在这调用之前有一个成功/失败的判断
							if (!Util.checkHttpResponse(responseStr)) {
								sendResultListener.onFail();
								Toast.makeText(activity, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
								return;
							}
							Log.d("fastaccess", "请求结果：" + responseStr);
							if (Util.isSuccess(responseStr)) {
								// Incremented only here, so rejected or failed requests never move
								// the user toward the other endpoint.
								getCodeCount++;
								sendResultListener.onSuccess();
								Toast.makeText(activity, R.string.hl_register_code_send_success, Toast.LENGTH_LONG).show();
							} else {
								sendResultListener.onFail();
								// Server-side rejection: the body is parsed with fastjson so
								// createFailInfo can build the message shown to the user.
								JSONObject jsonObject = JSON.parseObject(responseStr);
								BelrevexToast.makeText(activity, Util.createFailInfo(jsonObject), Toast.LENGTH_LONG).show();
							}
						} else {
							sendResultListener.onFail();
							Toast.makeText(activity, R.string.hl_java_code_community2, Toast.LENGTH_LONG).show();
						}
					}
				}).setUrl(cUrl).setParams(params).executeOnHttpTaskExecutor();
			}
		});
		Button bindBtn = (Button) findViewById(Util.getResID(activity, "hl_Submit", "id"));
		UISwitchUtil.switchBtn(bindBtn);
		bindBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = tv_account.getText().toString();
				String code = VerifyCodeFragment.getVerifyCode(activity);
				if (HLAccountSDK.isOversea()) {
					if (!Util.checkEmail(mobile)) {
						Toast.makeText(activity, R.string.hl_input_correct_email, Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					if (!Util.checkPhone(mobile)) {
						Toast.makeText(activity, R.string.hl_input_correct_phone, Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// Only the length is checked: "1234" or "123456" passes, while "12345" or an empty
				// field is rejected before any request is made.
				if (code.length() != 4 && code.length() != 6) {
					Toast.makeText(activity, R.string.hl_verification_code_input_err, Toast.LENGTH_SHORT).show();
					return;
				}
				// oldPhone is kept in a local because the success callback also needs it for
				// AccountManager.replacePhone.
				Bundle args = getArguments();
				String oldPhone = args.getString("oldPhone");
				Map<String, String> params = new HashMap<String, String>();
				params.put("oldPhone", oldPhone);
				params.put("oldCode", args.getString("oldCode"));
				params.put("newPhone", mobile);
				params.put("newCode", code);
				params.put("productId", productId);
				params.put("accessToken", response.getAccessToken());
				params.put("uid", response.getUid() + "");
				params.put("channelUid", response.getChannelUid());
				params.put("channel", response.getChannel());
				new HttpTask(activity, new AsyncHttpResponse() {
					@Override
					public void getMsg(int status, String responseStr) {
						if (1 == status) {
							// 如果http请求失败，会返回失败页面，需要在这调用之前有一个成功/失败的判断
							if (!Util.checkHttpResponse(responseStr)) {
								Toast.makeText(activity, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
								return;
							}
							Log.d("fastaccess", "请求结果：" + responseStr);
							if (Util.isSuccess(responseStr)) {
								Toast.makeText(activity, R.string.hl_phone_update_success, Toast.LENGTH_LONG).show();
								// Local state changes only after the server confirms: the stored
								// entry for oldPhone is switched to the new value, and the live
								// login info receives it as email or phone, matching the check
								// above.
								AccountManager.replacePhone(oldPhone, mobile);
								if (HLAccountSDK.isOversea()) {
									HLAccountSDK.instance.channelInfo.getUserLoginInfo().setEmail(mobile);
								} else {
									HLAccountSDK.instance.channelInfo.getUserLoginInfo().setPhone(mobile);
								}
								removeFragment();
								removeFragment();
							} else {
								JSONObject jsonObject = JSON.parseObject(responseStr);
								BelrevexToast.makeText(activity, Util.createFailInfo(jsonObject), Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(activity, R.string.hl_java_code_community2, Toast.LENGTH_LONG).show();
						}
					}
				}).setUrl(url + "/login/changePhone.hl").setParams(params).executeOnHttpTaskExecutor();
			}
		});
		return baseView;
	}
}
