/*
 * Account-registration screen: the typed account and password are validated, a trial login is run
 * through SdkRegistPhoneFragment, and BindAfterTrialLogin then binds the account to that trial uid
 * and completes the login through QuickRegisterFragment. The WeChat and QQ rows only show a toast,
 * while the user-login row pushes SdkLoginBelrevexNewFragment. initData copies the first stored
 * account into curAccountInfo when any account is saved and the stored login type is 0.
 * quickRegister either logs in with curAccountInfo through login or, when no account is saved,
 * asks the server for a generated account and password and logs in with them.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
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
import com.belrevex.sdk.utils.BelrevexCheckUtil;
import com.belrevex.sdk.utils.SaveAccountInfoUtil;

import java.util.HashMap;
import java.util.Map;

public class SdkUserQuickRegisterFragment extends BaseFragment implements View.OnClickListener {
	private View baseView;
	private Activity activity;
	private TextView tv_account;
	private TextView tv_pwd;
	/**
	 * Both are read at construction from the build package info; quickRegister reads them again
	 * into locals of the same names.
	 */
	String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
	String productId = HLAccountSDK.instance.buildPackageInfo.getProductId() + "";
	/**
	 * Set only by initData; login's failure path reports this entry's account and login type
	 * rather than those of its own argument.
	 */
	private AccountManager.AccountInfo curAccountInfo;
	/**
	 * Checked for null before each enable or disable, so quickRegister runs whether or not a view
	 * has been assigned here.
	 */
	private LinearLayout quickLogin;

	public View findViewById(int id) {
		return baseView.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();

		baseView = inflater.inflate(R.layout.hl_sdk_user_regist, container, false);

		String title = activity.getResources().getText(R.string.hl_register_company_access).toString();
		TitleFragment.setValues(activity, baseView, title);
		PasswordFragment.setHint(activity, baseView, null);

		tv_account = (TextView) findViewById(getResources().getIdentifier("hl_login_edit_account", "id", getPackageName()));
		// Oversea builds only change the hint; the field and its validation in preCheck stay the
		// same.
		if (HLAccountSDK.isOversea()) {
			tv_account.setHint(R.string.hl_sdk_bind_name_input_oversea);
		}
		tv_pwd = (TextView) findViewById(getResources().getIdentifier("hl_login_edit_pwd", "id", getPackageName()));

		//绑定账号
		Button hl_Bind_account = (Button) findViewById(R.id.hl_Bind_account);
		hl_Bind_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindTrialAccount(v);
			}
		});
		//微信登录
		LinearLayout wxLogin = (LinearLayout) findViewById(R.id.hl_sdk_wx_login);
		wxLogin.setOnClickListener(this);
		//qq登录
		LinearLayout qqLogin = (LinearLayout) findViewById(R.id.hl_sdk_qq_login);
		qqLogin.setOnClickListener(this);
		//用户登录
		LinearLayout userLogin = (LinearLayout) findViewById(R.id.hl_sdk_user_login);
		userLogin.setOnClickListener(this);

		initData();
		return baseView;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Needs at least one stored account and login type 0; otherwise curAccountInfo stays null.
		if (AccountManager.getmCount()>0 && AccountManager.getLoginType() == 0){
			setAccountAndPassword(0);
		}
	}

	private void setAccountAndPassword(int index){
		AccountManager.AccountInfo accountInfo = AccountManager.getAccountByIndex(index);
		curAccountInfo = accountInfo;
	}

	/**
	 * 绑定试玩账号
	 * @param view
	 */
	private void bindTrialAccount(View view) {
		// Validation runs before any network call, and preCheck shows the toast for a failed
		// check.
		if (!preCheck(tv_account.getText().toString(), tv_pwd.getText().toString())) {
			return;
		}
		// Signs in as a trial user first; BindAfterTrialLogin then binds the typed account to that trial
		// uid.
		SdkRegistPhoneFragment.trialLoginAndBind(activity, "" + HLAccountSDK.instance.buildPackageInfo.getChannelInfo().getId(), new BindAfterTrialLogin());
	}

	/**
	 * Receives the trial login response through setParams before run is called; run reads the
	 * fields as they are then and posts a bindAccount request.
	 */
	private class BindAfterTrialLogin implements SdkRegistPhoneFragment.TrialLoginRunnable {
		/**
		 * The trial login response: its accessToken, uid, channelUid and channel authorize the
		 * bind request, and the same object is later rewritten into the login result.
		 */
		private UserLoginResponse response;
		/**
		 * Shadows the fragment's activity field, so run and its callback use the activity handed
		 * to setParams.
		 */
		private Activity activity;
		@Override
		public void setParams(UserLoginResponse resp, Activity activity) {
			this.response = resp;
			this.activity = activity;
		}

		@Override
		public void run() {
			// The fields are read when run executes, not when the button was pressed, so edits
			// made while the trial login is in flight are what gets bound.
			final String account = tv_account.getText().toString();
			final String pwd = tv_pwd.getText().toString();
			Map<String, String> params = new HashMap<String, String>();
			params.put("password", pwd);
			params.put("productId", productId);
			params.put("accessToken", response.getAccessToken());
			params.put("uid", response.getUid() + "");
			params.put("channelUid", response.getChannelUid());
			params.put("channel", response.getChannel());
			params.put("account", account);
			new HttpTask(activity, new AsyncHttpResponse() {
				@Override
				public void getMsg(int status, String responseStr) {
					Log.d("fastaccess", "登录请求结果：" + responseStr);
					if (1 == status) {
						if (Util.isSuccess(responseStr)) {
							//把phpHoolai的信息转换为UserLoginResponse并完成登录回调
							String loginInfo = loginInfoToUserLoginResponse(responseStr, response, account);
							// Only a completed login leads to the local account storage changes
							// below.
							boolean flag = QuickRegisterFragment.onUserLoginResponse(activity, loginInfo, new AccountManager.AccountInfo(account, pwd, ""), LoginTypeConstants.belrevex,null);
							if (flag) {
								//删除试玩记录，存储新的账号密码
								AccountManager.removeGuestRecoveryAndStoreNew(response.getUid(), account, pwd, LoginTypeConstants.belrevex);
								SaveAccountInfoUtil.alertAndSave(account, pwd);
							}
						} else {
							BelrevexToast.makeText(activity, Util.createFailInfo(JSON.parseObject(responseStr)), Toast.LENGTH_LONG).show();
						}
					} else {
						BelrevexToast.makeText(activity, "请求失败，status=" + status, Toast.LENGTH_LONG).show();
					}
				}
			}).setUrl(url + "/login/bindAccount.hl").setParams(params).executeOnHttpTaskExecutor();
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id for the three rows registered with this listener; the WeChat and
		// QQ branches do nothing beyond the toast.
		if (v.getId() == R.id.hl_sdk_wx_login){
			Toast.makeText(activity,"微信登录",Toast.LENGTH_SHORT).show();
		}else if(v.getId() == R.id.hl_sdk_qq_login){
			Toast.makeText(activity,"QQ登录",Toast.LENGTH_SHORT).show();
		}else if(v.getId() == R.id.hl_sdk_user_login){
			Toast.makeText(activity,"用户登录",Toast.LENGTH_SHORT).show();
			addFragment(new SdkLoginBelrevexNewFragment());
		}

	}

	/**
	 * phpHoolai返回的loginResponse转换为UserLoginResponse
	 *
	 * @param loginInfo 待转换的结果
	 * @param response  用于转换的模板
	 * @return 转换的结果
	 */
	public static String loginInfoToUserLoginResponse(String loginInfo, UserLoginResponse response, String account) {
		JSONObject jsonObject = JSON.parseObject(loginInfo);
		Map<String, Object> map = new HashMap<String, Object>();
		// 保存phpHoolai的原始信息
		map.put("logininfo", jsonObject.getString("value"));
		response.setExtendInfo(map);
		response.setNickName(account);
		jsonObject.put("value", response);
		return jsonObject.toJSONString();
	}
	/**
	 * 前端校验账号&&密码格式
	 */
	private boolean preCheck(String account, String pwd) {
		// Short-circuits: when the account check fails, the password check and its toast are
		// skipped.
		return BelrevexCheckUtil.checkAccountAndToast(activity, account) && BelrevexCheckUtil.checkPasswordAndToast(activity, pwd);
	}

	/**
	 * 快速注册，获取随机账号密码并登录
	 */
	private void quickRegister() {
		// Any stored account turns this into a plain login with curAccountInfo instead of a
		// registration.
		if (AccountManager.getmCount()>0) {
			login(curAccountInfo);
		} else {
			//禁止多次点击
			if (quickLogin != null) {
				// Disabled to block repeated taps; the callback re-enables it first, whatever the
				// status.
				quickLogin.setEnabled(false);
			}
			// This full-screen indicator takes the place of the HttpTask progress dialog, which
			// setShowProgressDialog(false) turns off below.
			final View view = baseView.findViewById(activity.getResources().getIdentifier("fullscreen_loading_indicator", "id", activity.getPackageName()));
			view.setVisibility(View.VISIBLE);
			final long startTime = System.currentTimeMillis();
			String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
			String productId = HLAccountSDK.instance.buildPackageInfo.getProductId() + "";
			Map<String, String> params = new HashMap<String, String>();
			params.put("channelId", "" + AbstractChannelInterfaceImpl.buildPackageInfo.getChannelInfo().getId());
			params.put("productId", productId);
			// The request carries signature headers from AccessHttpService.setSignInfo and only
			// channelId and productId as parameters.
			new HttpTask(activity, new AsyncHttpResponse() {
				@Override
				public void getMsg(int status, String responseStr) {
					if (quickLogin != null) {
						quickLogin.setEnabled(true);
					}
					view.setVisibility(View.GONE);
					if (1 == status) {
						Log.d("fastaccess", "快速注册结果：" + responseStr);
						// A failed check only shows a toast. Parsing still goes ahead inside the
						// try block, where any exception is logged by LogUtil rather than thrown.
						if (!Util.checkHttpResponse(responseStr)) {
							Toast.makeText(activity, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
						}
						try {
							// The server-generated credentials arrive in the value object's
							// extendInfo under quickRegisterAccount and quickRegisterPassword.
							UserLoginResponse response = JSON.parseObject(responseStr).getObject("value", UserLoginResponse.class);
							final String account = "" + response.getExtendInfo().get("quickRegisterAccount");
							final String pwd = "" + response.getExtendInfo().get("quickRegisterPassword");
							if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
								// The raw response is passed on unchanged because its value
								// already has the UserLoginResponse shape parsed above.
								boolean flag = QuickRegisterFragment.onUserLoginResponse(activity, responseStr, new AccountManager.AccountInfo(account, pwd, ""), LoginTypeConstants.belrevex,null);
								if (flag) {
									SaveAccountInfoUtil.alertAndSave(account, pwd);
								}
							}
						} catch (Exception e) {
							LogUtil.e(e.getMessage(), e);
						}
					} else {
						Toast.makeText(activity, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
					}
				}
			}).setUrl(url + "/login/quickRegister.hl").setHeaders(AccessHttpService.setSignInfo(activity, new HashMap<>()))
					.setParams(params).setShowProgressDialog(false).executeOnHttpTaskExecutor();
		}
	}

	/**
	 * 已存在账号密码，直接登录
	 *
	 * @param accountInfo
	 */
	private void login(final AccountManager.AccountInfo accountInfo) {
		final View progressBar = baseView.findViewById(activity.getResources().getIdentifier("fullscreen_loading_indicator", "id", activity.getPackageName()));
		progressBar.setVisibility(View.VISIBLE);
		final long startTime = System.currentTimeMillis();
		BelrevexService.login(activity, accountInfo.getAccount(), accountInfo.getPassword(),accountInfo.getLoginType(),false, new BelrevexService.HttpResult() {
			@Override
			public void onSuccess(String responseStr) {
				progressBar.setVisibility(View.GONE);
				long now = System.currentTimeMillis();
				// Enforces a minimum wait. A response after 120 ms sleeps another 500 ms on the
				// callback's thread, while one after 300 ms or more does not sleep. The indicator
				// is already hidden before the sleep.
				if (now - startTime < 300) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				boolean flag = QuickRegisterFragment.onUserLoginResponse(activity, responseStr, new AccountManager.AccountInfo(accountInfo.getAccount(), accountInfo.getPassword(), ""), accountInfo.getLoginType(),null);
				// If completing the login fails, the user is sent to the account login screen
				// prefilled with that account.
				if (!flag) {
					addFragment(SdkLoginBelrevexFragment.getLoginFragment(accountInfo.getAccount()));
				}
			}

			@Override
			public void onFail(String msg) {
				progressBar.setVisibility(View.GONE);
				// A failed login is reported to HLAccountSDK.onLoginFinish with an empty response,
				// then the hosting activity is finished unless it is already finishing.
				HLAccountSDK.onLoginFinish(false, new BelrevexUserLoginResponse(), curAccountInfo.getAccount(), curAccountInfo.getLoginType(), false, msg);
				if (activity != null && !activity.isFinishing()) {
					activity.finish();
				}
			}
		});
	}
}
