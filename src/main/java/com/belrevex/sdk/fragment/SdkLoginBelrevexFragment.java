/*
 * Builds the account-and-password login screen. onCreateView inflates a layout looked up by name,
 * sets the title, and wires buttons that either push another fragment (password recovery, guest
 * lookup, name or phone registration) or start login. login reads the two text fields captured in
 * onCreateView, so it only works after the view exists. It shows a loading overlay and calls
 * BelrevexService.login, then either hands the typed credentials to
 * QuickRegisterFragment.onUserLoginResponse or reports a failed finish to HLAccountSDK and closes
 * the holding activity.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;
import com.belrevex.sdk.service.BelrevexService;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.UISwitchUtil;

public class SdkLoginBelrevexFragment extends BaseFragment{

	private View baseView;
	private Activity holdingActivity;
	private TextView accountTextView;
	private TextView passwordTextView;

	/**
	 * Searches only inside this fragment's inflated layout; baseView is null until onCreateView
	 * assigns it, so an earlier call throws NullPointerException.
	 */
	public View findViewById(int id) {
		return baseView.findViewById(id);
	}

	/**
	 * The "failAccount" argument is added only for a non-null, non-empty account; otherwise the
	 * fragment gets an empty bundle.
	 */
	public static BaseFragment getLoginFragment(String account) {

		Bundle bundle = new Bundle();
		if (!Strings.isNullOrEmpty(account)) {
			bundle.putString("failAccount", account);
		}
		BaseFragment fragment = new SdkLoginBelrevexFragment();
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		holdingActivity = getHoldingActivity();
		// The layout is resolved by name in the holding activity's package; getIdentifier returns
		// 0 when no such resource exists there.
		baseView = inflater.inflate(getResources().getIdentifier("hl_sdk_login_belrevex", "layout", holdingActivity.getPackageName()),
				container, false);
		// The title text is read through the container's resources, so this path needs a non-null
		// container.
		CharSequence msg =container.getResources().getText(R.string.hl_company_name_access_certificate);
		TitleFragment.setValues(holdingActivity,baseView,msg.toString());  
		

		Button hl_pwd_forget = ((Button) findViewById(Util.getResID(holdingActivity, "hl_pwd_forget", "id")));
		hl_pwd_forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFragment(new SdkFindPasswordFragment());
			}
		});
		

		Button hl_find_guest = ((Button) findViewById(Util.getResID(holdingActivity, "hl_find_guest", "id")));
		hl_find_guest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFragment(new SdkFindGuestAccountFragment());
			}
		});
		

		Button hl_regist_name = ((Button) findViewById(Util.getResID(holdingActivity, "hl_regist_name", "id")));
		hl_regist_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFragment(new SdkRegistNameFragment());
			}
		});
		
		Button hl_regist_phone = ((Button) findViewById(Util.getResID(holdingActivity, "hl_regist_phone", "id")));
		UISwitchUtil.switchPhoneBtn(hl_regist_phone);
		hl_regist_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFragment(new SdkRegistPhoneFragment());
			}
		});
		
		Button hl_Login = (Button) findViewById(getResources().getIdentifier("hl_Login", "id", holdingActivity.getPackageName()));
		UISwitchUtil.switchBtn(hl_Login);
		hl_Login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}

		});
		
		// These two ids are resolved against getPackageName() from the base class, while the
		// buttons above use the holding activity's package.
		passwordTextView=(TextView) findViewById(getResources().getIdentifier("hl_login_edit_pwd", "id", getPackageName()));
		accountTextView=(TextView) findViewById(getResources().getIdentifier("hl_login_edit_account", "id", getPackageName()));
		
		// In overseas mode the same widgets stay in place but get different texts: the account
		// hint, and the phone-registration button label.
		if(HLAccountSDK.isOversea()){
			accountTextView.setHint(R.string.hl_sdk_login_head_tips_oversea);
			hl_regist_phone.setText(R.string.hl_sdk_login_belrevex_guest_email_register);
		}
		return baseView;
	}
	
	/**
	 * Both fields must be non-empty before any request is made; for example account "abc" with an
	 * empty password only shows a toast.
	 */
	private void login(){
		final String account = accountTextView.getText().toString();
		final String pwd = passwordTextView.getText().toString();
		if(account.length()>0 && pwd.length()>0){
			// The overlay is found by name in the holding activity's package and is hidden again
			// in both callbacks.
			final View view=baseView.findViewById(holdingActivity.getResources().getIdentifier("fullscreen_loading_indicator", "id", holdingActivity.getPackageName()));
			view.setVisibility(View.VISIBLE);
			BelrevexService.login(holdingActivity, account, pwd,LoginTypeConstants.belrevex,true, new BelrevexService.HttpResult(){

				@Override
				public void onSuccess(String result) {
					view.setVisibility(View.GONE);
					// The typed account and password are passed on with an empty third value in
					// the account info.
					QuickRegisterFragment.onUserLoginResponse(holdingActivity, result, new AccountManager.AccountInfo(account, pwd, ""), LoginTypeConstants.belrevex, null);
				}

				@Override
				public void onFail(String result) {
					view.setVisibility(View.GONE);
					// Failure is reported with an empty account, the tryLogin type, and the raw
					// response string as the last argument.
					HLAccountSDK.onLoginFinish(false, new BelrevexUserLoginResponse(), "", LoginTypeConstants.tryLogin, false, result);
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
	
	
}
