/*
 * Registers a new account by name and password. When the device's current account is an unbound
 * trial account, it instead runs a trial login and binds the name and password to that account.
 * Both paths first pass preCheck, then hand the server result to
 * QuickRegisterFragment.onUserLoginResponse, and save the credentials only when that returns true.
 * Only one of the two buttons is shown, chosen by isCurrentDeviceAccountAndNotBind, and the
 * keyboard's done key goes to that button.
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
import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.model.BELREVEXChannelInfo;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.BelrevexCheckUtil;
import com.belrevex.sdk.utils.SaveAccountInfoUtil;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 使用用户名和密码注册
 */
public class SdkRegistNameFragment extends BaseFragment {
	/**
	 * These initializers run when the fragment is constructed, so the SDK instance and its build
	 * info must already exist.
	 */
	String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
	String productId = HLAccountSDK.instance.buildPackageInfo.getProductId() + "";
	private View baseView;
	private Activity activity;
	private TextView tv_account, tv_pwd;

	/**
	 * Looks up views in baseView, so it works only after onCreateView has inflated it.
	 */
	public View findViewById(int destId) {
		return baseView.findViewById(destId);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		baseView = inflater.inflate(R.layout.hl_sdk_regist_name, container, false);
		String msg = activity.getResources().getText(R.string.hl_register_company_access).toString();
		TitleFragment.setValues(activity, baseView, msg);
		PasswordFragment.setHint(activity, baseView, null);
		// The account and password fields are found by resource name through getIdentifier, not
		// through R.id.
		tv_account = (TextView) findViewById(getResources().getIdentifier("hl_login_edit_account", "id", getPackageName()));
		if (HLAccountSDK.isOversea()) {
			tv_account.setHint(R.string.hl_sdk_bind_name_input_oversea);
		}
		tv_pwd = (TextView) findViewById(getResources().getIdentifier("hl_login_edit_pwd", "id", getPackageName()));

		Button hl_Submit = (Button) findViewById(R.id.hl_Submit);
		hl_Submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String account = tv_account.getText().toString();
				final String pwd = tv_pwd.getText().toString();
				if (!preCheck(account, pwd)) {
					return;
				}
				Map<String, String> params = new HashMap<>();
				params.put("account", account);
				params.put("password", pwd);
				params.put("productId", productId);
				new HttpTask(activity, new AsyncHttpResponse() {
					@Override
					public void getMsg(int status, String result) {
						// The status is not examined here; the raw result goes straight to
						// onUserLoginResponse. Credentials are saved only when it returns true.
						boolean success = QuickRegisterFragment.onUserLoginResponse(activity, result, new AccountManager.AccountInfo(account,pwd,""), LoginTypeConstants.belrevex, null);
						if (success) {
							SaveAccountInfoUtil.alertAndSave(account, pwd);
						}
					}
				}).setUrl(url + "/login/register.hl").setHeaders(AccessHttpService.setSignInfo(activity, new HashMap<String, String>()))
						.setParams(params).executeOnHttpTaskExecutor();
			}
		});

		Button hl_Bind_account = (Button) findViewById(R.id.hl_Bind_account);

		UISwitchUtil.switchBtn(hl_Submit, hl_Bind_account);

		hl_Bind_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindTrialAccount(v);
			}
		});

		// Only the visible button receives the password field's done-key action.
		if (HLAccountSDK.instance.channelInfo.isCurrentDeviceAccountAndNotBind()) {
			hl_Bind_account.setVisibility(View.VISIBLE);
			// 键盘完成键触发当前显示的按钮
			Util.processKeyDone(tv_pwd, hl_Bind_account);
			hl_Submit.setVisibility(View.GONE);
		} else {
			hl_Bind_account.setVisibility(View.GONE);
			Util.processKeyDone(tv_pwd, hl_Submit);
			hl_Submit.setVisibility(View.VISIBLE);
		}

		PrivacyAgreementUtil.process(activity, baseView, BELREVEXChannelInfo.isAgreementConfig(), hl_Submit, hl_Bind_account);

		return baseView;
	}

	// 绑定脱机账号
	private void bindTrialAccount(View view) {
		// Input is validated before the trial login starts, so bad input never triggers a login.
		if (!preCheck(tv_account.getText().toString(), tv_pwd.getText().toString())) {
			return;
		}

		SdkRegistPhoneFragment.trialLoginAndBind(activity,
				HLAccountSDK.instance.buildPackageInfo.getChannelInfo().getId() + "", new BindAfterTrialLogin());
	}

	/**
	 * 把接口返回的登录信息放入扩展信息，并以UserLoginResponse替换value。
	 */
	public static String loginInfoToUserLoginResponse(String loginInfo, UserLoginResponse userloginResponse,
			String createdName) {
		JSONObject jsonObject = JSON.parseObject(loginInfo);
		Map<String, Object> extend = new HashMap<>();
		extend.put("logininfo", jsonObject.getString("value"));
		userloginResponse.setExtendInfo(extend);
		userloginResponse.setNickName(createdName);
		jsonObject.put("value", userloginResponse);
		return jsonObject.toJSONString();
	}

	private boolean preCheck(String account, String pwd) {
		// The password is checked only if the account passes, so at most one toast appears.
		return BelrevexCheckUtil.checkAccountAndToast(activity, account) && BelrevexCheckUtil.checkPasswordAndToast(activity, pwd);
	}

	/**
	 * Runs after the trial login succeeds. setParams must be called before run, which uses
	 * response.
	 */
	private class BindAfterTrialLogin implements SdkRegistPhoneFragment.TrialLoginRunnable {
		private Activity activity;
		private UserLoginResponse response;

		@Override
		public void setParams(UserLoginResponse response, Activity activity) {
			this.response = response;
			this.activity = activity;
		}

		@Override
		public void run() {
			// The fields are read when run executes, after the trial login, so they hold the text
			// at that moment.
			final String account = tv_account.getText().toString();
			final String pwd = tv_pwd.getText().toString();

			Map<String, String> params = new HashMap<>();
			params.put("password", pwd);
			params.put("productId", productId);
			// These trial-login credentials identify the guest account that the name and password
			// are bound to.
			params.put("accessToken", response.getAccessToken());
			params.put("uid", response.getUid() + "");
			params.put("channelUid", response.getChannelUid());
			params.put("channel", response.getChannel());
			params.put("account", account);

			new HttpTask(activity, new AsyncHttpResponse() {
				@Override
				public void getMsg(int status, String result) {
					Log.d("fastaccess", "登录请求结果：" + result);
					if (1 == status) {
						if (Util.isSuccess(result)) {
							// The bind reply is rewritten so that its value carries the trial
							// response, with the account name as nickname.
							String userLoginResponseRes = loginInfoToUserLoginResponse(result, BindAfterTrialLogin.this.response,
									account);
							boolean success = QuickRegisterFragment.onUserLoginResponse(BindAfterTrialLogin.this.activity, userLoginResponseRes,
									new AccountManager.AccountInfo(account, pwd, ""), LoginTypeConstants.belrevex, null);
							if (success) {
								//移除游客账号记录并保存新账号
								AccountManager.removeGuestRecoveryAndStoreNew(BindAfterTrialLogin.this.response.getUid(), account, pwd, LoginTypeConstants.belrevex);
								SaveAccountInfoUtil.alertAndSave(account, pwd);
							}
						} else {
							JSONObject jsonObject = JSON.parseObject(result);
							String failInfo = Util.createFailInfo(jsonObject);
							BelrevexToast.makeText(BindAfterTrialLogin.this.activity, failInfo, Toast.LENGTH_LONG).show();
						}
					} else {
						// A non-1 status is shown to the user as a raw number.
						BelrevexToast.makeText(BindAfterTrialLogin.this.activity, "请求失败，status=" + status, Toast.LENGTH_LONG).show();
					}
				}
			}).setUrl(url + "/login/bindAccount.hl").setParams(params).executeOnHttpTaskExecutor();
		}
	}
}
