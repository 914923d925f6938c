/*
 * Shows a guest-account recovery screen where the user types an id and a recovery code and logs in
 * with them. onCreateView inflates the layout by name, sets the title and wires the submit button.
 * A click reads both fields, requires at least six characters in each, shows a loading overlay and
 * calls BelrevexService.login with the recovery-code login type. On success the shared login
 * handler decides whether the login took; if it did, the guest entry for the current uid is
 * removed and alertRecoverySuccess shows a dialog on the game activity. On failure the SDK is told
 * the login failed and the hosting activity finishes.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;
import com.belrevex.sdk.service.BelrevexService;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.UISwitchUtil;

public class SdkFindGuestAccountFragment extends BaseFragment {

	private Activity activity;
	private View baseView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// The layout is resolved by name at runtime, so a layout called hl_sdk_recovery_guest must
		// exist in the app package; getIdentifier returns 0 when it does not.
		baseView = inflater.inflate(getResources().getIdentifier("hl_sdk_recovery_guest", "layout", activity.getPackageName()), container, false);

		String msg = container.getResources().getText(R.string.hl_sdk_login_belrevex_guest_find).toString();
		TitleFragment.setValues(activity, baseView, msg);

		Button hl_Submit = (Button) baseView.findViewById(Util.getResID(activity, "hl_Submit", "id"));
		UISwitchUtil.switchBtn(hl_Submit);
		hl_Submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields are looked up through the activity rather than baseView, so this
				// relies on the fragment's view being attached to the activity when the button is
				// clicked.
				TextView idView = (TextView) activity.findViewById(activity.getResources().getIdentifier("hl_recovery_id", "id", activity.getPackageName()));
				TextView codeView = (TextView) activity.findViewById(activity.getResources().getIdentifier("hl_recovery_code", "id", activity.getPackageName()));

				final String id = idView.getText().toString();
				final String code = codeView.getText().toString();
				int error = R.string.hl_recory_input_err;
        		// Both inputs need six or more characters. For example, id "abc123" (6) with code
        		// "12345" (5) fails and falls through to the toast below.
        		if(code.length() >= 6 && id.length() >=6){
        			final View view = baseView.findViewById(activity.getResources().getIdentifier("fullscreen_loading_indicator", "id", activity.getPackageName()));
        			view.setVisibility(View.VISIBLE);

        			BelrevexService.login(activity, id, code, LoginTypeConstants.recoveryCodeLogin, true, new BelrevexService.HttpResult() {
						@Override
						public void onSuccess(String response) {
							view.setVisibility(View.GONE);
							// The recovery code is stored as the password of the saved account,
							// with an empty third field. The returned flag tells whether the
							// shared handler accepted the login.
							boolean flag = QuickRegisterFragment.onUserLoginResponse(activity, response, new AccountManager.AccountInfo(id, code, ""), LoginTypeConstants.recoveryCodeLogin, null);
							if(flag){
								// The uid is read from HLAccountSDK.instance.response after
								// onUserLoginResponse has run, not parsed from the response string
								// here.
								AccountManager.removeGuestByUid(HLAccountSDK.instance.response.getUid());
								alertRecoverySuccess();
							}
						}

						@Override
						public void onFail(String msg) {
							view.setVisibility(View.GONE);
							// The failure is reported with the tryLogin type and an empty response
							// object, not the recovery-code type used for the request.
							HLAccountSDK.onLoginFinish(false, new BelrevexUserLoginResponse(), "", LoginTypeConstants.tryLogin, false, msg);
							if(activity != null &&  !activity.isFinishing()){
								activity.finish();
							}
						}
					});

        			return;
        		}
				// Reached only when the length check fails, because the request branch returns
				// before this line.
				Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
			}
		});

		return baseView;
	}

	/**
	 * Static and built on HLAccountSDK.getGameActivity() rather than this fragment's activity. It
	 * has two buttons: one closes the dialog, the other closes it and opens the bind screen.
	 */
	private static void alertRecoverySuccess(){
		final Activity activity = HLAccountSDK.getGameActivity();
		final AlertDialog alertDialog = new AlertDialog.Builder(activity,AlertDialog.THEME_HOLO_LIGHT).create();
		// The dialog is shown first and its window content replaced afterwards; both buttons are
		// then looked up in that window.
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.getWindow().setContentView(R.layout.hl_sdk_alert_recovery_success);

		Button enterGame = (Button) alertDialog.getWindow().findViewById(R.id.hl_enter_game);
		enterGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
			}
		});

		Button bind = (Button) alertDialog.getWindow().findViewById(R.id.hl_Bind_account);
		bind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				// Opens BaseContentActivity in bind mode on the game activity the dialog was built
				// on.
				BaseContentActivity.start(activity, BaseContentActivity.Type_Bind);
			}
		});

		UISwitchUtil.switchBtn(enterGame, bind);
	}

}
