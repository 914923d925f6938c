/*
 * Builds a login screen that combines password login with third-party and phone entry rows.
 * onCreateView inflates a layout by name and sets the title and password hint. It shows or hides
 * the tap, WeChat and QQ rows from flags on HLAccountSDK.instance.channelInfo, always hides the
 * user-login and forgot-password rows, and always shows the phone row. Row clicks reach onClick,
 * which delegates to singleton login helpers or switches to phone registration. login and tryLogin
 * both show a loading overlay and parse the response's "value" object into a
 * BelrevexUserLoginResponse. They take an authToken from its extendInfo to store with the account,
 * then pass everything to QuickRegisterFragment.onUserLoginResponse.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;
import com.belrevex.sdk.service.BelrevexService;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.DialogUtils;

import java.util.Map;

public class SdkLoginBelrevexNewFragment extends BaseFragment implements View.OnClickListener{

	private View baseView;
	private Activity holdingActivity;
	private TextView accountTextView;
	private TextView passwordTextView;

	/**
	 * Lookups run inside baseView, which is null until onCreateView inflates it.
	 */
	public View findViewById(int id) {
		return baseView.findViewById(id);
	}

	/**
	 * Adds "failAccount" only when the account is non-null and non-empty.
	 */
	public static BaseFragment getLoginFragment(String account) {

		Bundle bundle = new Bundle();
		if (!Strings.isNullOrEmpty(account)) {
			bundle.putString("failAccount", account);
		}
		BaseFragment fragment = new SdkLoginBelrevexNewFragment();
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		holdingActivity = getHoldingActivity();
		// Layout and title are resolved as in the password-only screen, with a different layout
		// name; container must be non-null for the resource reads.
		baseView = inflater.inflate(getResources().getIdentifier("hl_sdk_login_hoolainew", "layout", holdingActivity.getPackageName()),
				container, false);
		CharSequence msg =container.getResources().getText(R.string.hl_company_name_access_certificate);
		TitleFragment.setValues(holdingActivity,baseView,msg.toString());  
		
		msg =container.getResources().getText(R.string.hl_sdk_include_possword_input);
		PasswordFragment.setHint(holdingActivity,baseView,msg.toString());  
		
		
		Button hl_Login = (Button) findViewById(getResources().getIdentifier("hl_Login", "id", holdingActivity.getPackageName()));
		hl_Login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}

		});
		
		accountTextView=(TextView) findViewById(getResources().getIdentifier("hl_login_edit_account", "id", getPackageName()));
		passwordTextView=(TextView) findViewById(getResources().getIdentifier("hl_login_edit_pwd", "id", getPackageName()));
		passwordTextView.setTypeface(Typeface.DEFAULT);
		
		LinearLayout tapBtn=(LinearLayout) findViewById(R.id.hl_sdk_tap_login);
		// The tap row is clickable only when the channel flag allows it; otherwise it is removed
		// from the layout.
		boolean showTApArray=HLAccountSDK.instance.channelInfo.isShowTapArray();
		if(showTApArray){
			tapBtn.setOnClickListener(this);
		}
		else{
			tapBtn.setVisibility(View.GONE);
		}
		LinearLayout loginBtn=(LinearLayout) findViewById(R.id.hl_sdk_wx_login);
		// The helper's answer is true when WeChat is not installed, so despite the variable name a
		// true value hides the row.
		boolean isInstalled =WxLoginFragment.getInstance().isWxAppNotInstalled(holdingActivity);
		if(isInstalled)
		{
			loginBtn.setVisibility(View.GONE);
		}
		// The two checks combine: when WeChat is missing but the flag is true, the listener is
		// attached yet the row stays hidden; a false flag hides it either way.
		boolean isShowWeChatArray=HLAccountSDK.instance.channelInfo.isShowWeChatArray();
		if(isShowWeChatArray){
			//显示微信登陆按钮
			loginBtn.setOnClickListener(this);
		}
		else{
			loginBtn.setVisibility(View.GONE);
		}
		//qq
		LinearLayout qqloginBtn=(LinearLayout) findViewById(R.id.hl_sdk_qq_login);
		boolean showQQArray=HLAccountSDK.instance.channelInfo.isShowQQArray();
		if(showQQArray){
			qqloginBtn.setOnClickListener(this);
		}
		else{
			qqloginBtn.setVisibility(View.GONE);
		}
		
		// These two rows are hidden unconditionally, whatever the channel flags say.
		LinearLayout userLoginBtn=(LinearLayout) findViewById(R.id.hl_sdk_user_login);
		userLoginBtn.setVisibility(View.GONE);
		
		LinearLayout userLosePwrdBtn=(LinearLayout) findViewById(R.id.hl_sdk_user_forgetpasswd);
		userLosePwrdBtn.setVisibility(View.GONE);
		
		// The phone row is always visible and handled by onClick.
		LinearLayout phoneBtn=(LinearLayout) findViewById(R.id.hl_sdk_phone_login);
		phoneBtn.setVisibility(View.VISIBLE);
		phoneBtn.setOnClickListener(this);
		
		return baseView;
	}
	
	/**
	 * Same field check as the password-only screen; empty account or password only shows a toast.
	 */
	private void login(){
		final String account = accountTextView.getText().toString();
		final String pwd = passwordTextView.getText().toString();
		if(account.length()>0 && pwd.length()>0){
			final View view=baseView.findViewById(holdingActivity.getResources().getIdentifier("fullscreen_loading_indicator", "id", holdingActivity.getPackageName()));
			view.setVisibility(View.VISIBLE);
			BelrevexService.login(holdingActivity, account, pwd,LoginTypeConstants.belrevex,true, new BelrevexService.HttpResult(){

				@Override
				public void onSuccess(String result) {
					view.setVisibility(View.GONE);
					try {
						// A response without "value" or without extendInfo throws here, and
						// control moves to the catch block.
						BelrevexUserLoginResponse loginResponse =  JSON.parseObject(result).getObject("value", BelrevexUserLoginResponse.class);
						Map<String, Object> extendInfo = loginResponse.getExtendInfo();
						String authToken = "";
						// Only a String authToken is kept; a missing or non-string value (for
						// example a number) leaves it as "".
						if (extendInfo.get("authToken") != null && extendInfo.get("authToken") instanceof String) {
							authToken = (String) extendInfo.get("authToken");
						}
						AccountManager.AccountInfo savedAccount = new AccountManager.AccountInfo();
						savedAccount.setAccount(account);
						savedAccount.setPassword(pwd);
						savedAccount.setExtendInfo(authToken);
						QuickRegisterFragment.onUserLoginResponse(holdingActivity, result,savedAccount, LoginTypeConstants.belrevex, null);
					} catch (Exception e) {
						// The same response is parsed again for its code and desc fields.
						String code=JSON.parseObject(result).getString("code");
						String msg= JSON.parseObject(result).getString("desc");
	
						LogUtil.d("wxLogin 登录异常:"+e.getMessage()+
								"\n response:"+result);
						 // Code TIMES_NOT_ALLOW_LOGIN shows a prompt dialog with the
						 // hl_account_anti text and a "确定" button; any other code shows desc as a
						 // long toast.
						 if(TextUtils.equals(code, "TIMES_NOT_ALLOW_LOGIN"))
						 {
							 DialogUtils.showPrompt(mActivity, mActivity.getResources().getText(R.string.hl_account_anti).toString(), "确定");
						 }else
						 {
							 BelrevexToast.makeText(mActivity, msg,Toast.LENGTH_LONG).show();
		
						 }
						
					}
				}

				@Override
				public void onFail(String result) {
					view.setVisibility(View.GONE);
					// Unlike SdkLoginBelrevexFragment, a failed request is reported with login type
					// 0 rather than -2.
					HLAccountSDK.onLoginFinish(false, new BelrevexUserLoginResponse(), "", LoginTypeConstants.belrevex, false, result);
					// The activity is only finished if it exists and is not already finishing.
					if (holdingActivity != null && !holdingActivity.isFinishing()) {
						holdingActivity.finish();
					}
				}
			});
		}
		else{
			Toast.makeText(holdingActivity, R.string.hl_input_account_password, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Dispatches clicks from the tap, WeChat, QQ and phone rows by view id; only rows whose
	 * listener was attached in onCreateView ever arrive here.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.hl_sdk_tap_login){
			TapLoginFragment.getInstance().login(holdingActivity);
		}
		else if(v.getId()==R.id.hl_sdk_wx_login){
			//微信登陆
			 WxLoginFragment.getInstance().login(holdingActivity);
		}
		else if(v.getId()==R.id.hl_sdk_qq_login){
			//qq登陆
			QqLoginFragment.getInstance().login(holdingActivity);
		}
		else if(v.getId()==R.id.hl_sdk_phone_login){
			//手机注册登录
			removeFragment();
			// This fragment is removed before the phone-registration fragment is added, whereas
			// the password-only screen's registration buttons only add.
			BaseFragment fragment = new SdkPhoneRegisterFragment();
			addFragment(fragment);
		}
	}
	
	/**
	 * Guest-style login with no credentials, using the same overlay and failure handling as login.
	 */
	private void tryLogin() {
		final View view = baseView.findViewById(holdingActivity.getResources().getIdentifier("fullscreen_loading_indicator", "id", holdingActivity.getPackageName()));
		view.setVisibility(View.VISIBLE);
		final long startTime = System.currentTimeMillis();
		accountTextView.getText().toString();
		BelrevexService.tryLogin(holdingActivity, new BelrevexService.HttpResult() {

			@Override
			public void onSuccess(String responseJson) {
				view.setVisibility(View.GONE);
				long endTime = System.currentTimeMillis();
				// A reply under 300 ms makes the callback sleep 500 ms on its own thread after the
				// overlay is already hidden; for example a 120 ms reply continues about 620 ms
				// after the start.
				if (endTime - startTime < 300) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				try {
					BelrevexUserLoginResponse response = JSON.parseObject(responseJson).getObject("value", BelrevexUserLoginResponse.class);
					AccountManager.AccountInfo accountInfo = new AccountManager.AccountInfo();
					// The stored account uses the returned nickname and uid, with the tryLogin
					// type and an empty password.
					accountInfo.setAccount(response.getNickName());
					accountInfo.setLoginType(LoginTypeConstants.tryLogin);
					accountInfo.setUid(response.getUid());
					// Unlike login, authToken is cast directly, so a non-string value throws and
					// falls to the catch block.
					String authToken = (String) response.getExtendInfo().get("authToken");
					accountInfo.setExtendInfo(authToken);
					accountInfo.setPassword("");

					boolean result = QuickRegisterFragment.onUserLoginResponse(holdingActivity, responseJson, accountInfo,  LoginTypeConstants.tryLogin, null);
					// If onUserLoginResponse returns false, a failed finish is reported with the
					// nickname and tryLogin type, and the activity is left open.
					if (!result) {
						HLAccountSDK.onLoginFinish(false, new BelrevexUserLoginResponse(), accountInfo.getAccount(), accountInfo.getLoginType(), false, null);
					}
				} catch (Exception e) {
					// Any exception above becomes a long toast built by Util.createFailInfo from
					// the parsed response.
					BelrevexToast.makeText(holdingActivity, Util.createFailInfo(JSON.parseObject(responseJson)), Toast.LENGTH_LONG).show();
					LogUtil.d("tryLogin 登录异常:"+e.getMessage()+
							"\n response:"+responseJson);
				}

			}

			@Override
			public void onFail(String responseJson) {
				view.setVisibility(View.GONE);
				// A failed request reports an empty account and the raw response, then closes the
				// activity if it is still running.
				HLAccountSDK.onLoginFinish(false, new BelrevexUserLoginResponse(), "", LoginTypeConstants.tryLogin, false, responseJson);
				if (holdingActivity != null && !holdingActivity.isFinishing()) {
					holdingActivity.finish();
				}
			}
		});

	}
}
