/*
 * Toggles a password field between masked and plain text from a show/hide button, swapping the
 * button background to match. setHint binds a new instance to a layout only to reach the field and
 * set its hint.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.account.R;

public class PasswordFragment implements View.OnClickListener{
	private TextView textView;
	private Button button;
	/**
	 * Starts false, so the first click reveals the text. onClick flips it after each swap, which
	 * keeps the icon and the masking in step.
	 */
	private boolean passwordShown=false;
	public View onCreateView(Activity activity, View baseView) {
		textView= (TextView) baseView.findViewById(R.id.hl_login_edit_pwd);
		button=(Button) baseView.findViewById(R.id.hl_pwd_show);
		button.setOnClickListener(this);
		return baseView;
	}

	@Override
	public void onClick(View v) {
		if (!passwordShown){
			textView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			button.setBackgroundResource(R.drawable.hl_sdk_pwd_show);
		}else {
			textView.setTransformationMethod(PasswordTransformationMethod.getInstance());
			button.setBackgroundResource(R.drawable.hl_sdk_pwd_hidden);
		}
		passwordShown=!passwordShown;
	}
	public static void setHint(Activity activity,View baseView,String hint){
		PasswordFragment pwd=new PasswordFragment();
		// Binding attaches this new instance as the button's click listener, replacing any earlier
		// one. A null or empty hint leaves the layout's existing hint unchanged.
		pwd.onCreateView(activity, baseView);
		if (!Strings.isNullOrEmpty(hint)){
			pwd.textView.setHint(hint);
		}
	}

}
