/*
 * Drives the account part of a login view as a plain helper bound to an activity and an already
 * inflated view, not a Fragment. initData shows the first saved account and builds or refreshes
 * the dropdown list. uploadOptionPop opens or closes that list as a popup under the account row.
 * dynamicShow picks which login controls are visible from the saved-account count and any
 * channel-bound account. The list callbacks change AccountManager and then refresh the adapter,
 * the account text and the popup. initData must run before uploadOptionPop(true), because
 * layout_option is created there.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.adapter.SdkUserSelectAdapter;
import com.belrevex.sdk.model.BELREVEXChannelInfo;
import com.belrevex.sdk.utils.AccountManager;

public class SdkInitDataLoginFragment {

	private PopupWindow selectPopupWindow;
	private TextView accountTextView;
	// 选择框,本地旧账号列表
	private SdkUserSelectAdapter optionsAdapter;
	private View layout_option;
	/**
	 * Set from the selected saved account, or replaced by an empty AccountInfo when the last
	 * account is deleted.
	 */
	private AccountManager.AccountInfo curAccountInfo;
	// 原账号登录按钮
    private Button oldAccountLoginBtn;
    private Activity activity = null;
    /**
     * Stays null when HLAccountSDK.instance is null at construction; dynamicShow reads it whenever
     * no account is saved.
     */
    BELREVEXChannelInfo channelInfo;
    BuildPackageInfo buildPackageInfo;
    private SdkUserSelectAdapter.OnClicked onItemClicked;
    private View baseView;

    public SdkInitDataLoginFragment(Activity context, View view){
    	if(HLAccountSDK.instance!= null){
    		this.channelInfo = HLAccountSDK.instance.channelInfo;
    		this.buildPackageInfo = HLAccountSDK.instance.buildPackageInfo;
    	}
    	
    	// The callbacks are created before the views are looked up, which is fine because they
    	// only run on later list clicks.
    	onItemClicked = new SdkUserSelectAdapter.OnClicked() {
			@Override
			public void onItemSelected(int position) {
				setAccountAndPassword(position);
				uploadOptionPop(false);
			}
			@Override
			public void onItemDelete(int position) {
				AccountManager.removeAccountByIndex(position);
				// The adapter is refilled from AccountManager so the list matches the saved
				// accounts after the removal.
				optionsAdapter.setAndUpdate(AccountManager.getmUserNames());
				// 删除第一项，那么重置为新的第一个账号
				if(position == 0){
					// For example, deleting index 0 from [a, b] leaves b at index 0, and b is
					// shown. Deleting the only account clears the text, and dynamicShow switches
					// to the no-account layout. Deleting any other index leaves the shown account
					// as it is.
					if(AccountManager.getmCount() > 0){
						setAccountAndPassword(0);
					} else {
						accountTextView.setText("");
						curAccountInfo = new AccountManager.AccountInfo();
						dynamicShow();
					}
				}

				// The popup closes after either a selection or a deletion.
				uploadOptionPop(false);
			}
		};
		activity = context;
		baseView = view;
		accountTextView = (TextView) baseView.findViewById(Util.getResID(activity, "hl_login_edit_account", "id"));
		oldAccountLoginBtn = (Button) baseView.findViewById(Util.getResID(activity, "hl_welcome", "id"));
    }

	public void initData() {
		if (AccountManager.getmCount() > 0) {
			setAccountAndPassword(0);
		}
		// The list view and adapter are built once; later calls only refresh the names.
		if (optionsAdapter == null) {
			layout_option = activity.getLayoutInflater().inflate(
					Util.getResID(activity, "hl_sdk_layout_options", "layout"),
					null);
			ListView lv_options = (ListView) layout_option
					.findViewById(Util.getResID(activity, "layout_options_list",
							"id"));
			optionsAdapter = new SdkUserSelectAdapter(activity,
					AccountManager.getmUserNames());
			optionsAdapter.setOnClicked(onItemClicked);
			lv_options.setAdapter(optionsAdapter);
		} else {
			optionsAdapter.setAndUpdate(AccountManager.getmUserNames());
		}
	}

	private void setAccountAndPassword(int position) {
		AccountManager.AccountInfo accountInfo = AccountManager.getAccountByIndex(position);
		curAccountInfo = accountInfo;
		// A saved account named "guest" is shown with the SP_GUEST_CN label instead of its raw
		// name.
		if("guest".equals(accountInfo.getAccount())){
			accountTextView.setText(AccountManager.SP_GUEST_CN);
		} else {
			accountTextView.setText(accountInfo.getAccount());
		}
	}

	/**
	 * 旧账号列表供用户选择
	 */
	public void uploadOptionPop(boolean show_flag) {
		// A show request while the popup is showing works as a toggle: it closes the popup and
		// returns.
		if (show_flag) {
			if (selectPopupWindow != null && selectPopupWindow.isShowing()) {
				if (selectPopupWindow.isShowing()) {
					selectPopupWindow.dismiss();
				}
				// Clearing the field makes the next show request build a new popup.
				selectPopupWindow = null;
				return;
			}

			// The popup is focusable and sized to its content.
			selectPopupWindow = new PopupWindow(layout_option,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			// A background drawable is set so the popup can react to touches outside it;
			// setOutsideTouchable is set further down.
			selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			View accountRow = baseView
					.findViewById(Util.getResID(activity, "hl_ll_account", "id"));

			// Anchored right under the account row with no offset.
			selectPopupWindow.showAsDropDown(accountRow, 0, 0);
			int systemVisibility = 0;
			final View decorView = selectPopupWindow.getContentView()
					.getRootView();
			if (decorView != null) {
				systemVisibility = decorView.getSystemUiVisibility();
				// Between API 12 and 18 the visibility is replaced with the hide-navigation flag; from
				// 19 on, immersive flags are added to the current value.
				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB
						&& android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
					systemVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
					systemVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
					systemVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
					systemVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
					systemVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				}

				// For example, on API 19 or later with a current value of 0, flags becomes
				// FULLSCREEN | HIDE_NAVIGATION | LAYOUT_FULLSCREEN | IMMERSIVE_STICKY. On API 11
				// or lower the value read back is kept unchanged.
				final int flags = systemVisibility;
				// Each system UI change reapplies the captured flags, so bars the user brings back
				// are hidden again while this root view lives.
				decorView
						.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
							@Override
							public void onSystemUiVisibilityChange(int visibility) {
								decorView.setSystemUiVisibility(flags);
							}
						});
				decorView.setSystemUiVisibility(systemVisibility);
			}

			selectPopupWindow.setOutsideTouchable(true);
			selectPopupWindow.update();
		} else {
			// A hide request only acts when a popup exists, so calling it twice is harmless.
			if (selectPopupWindow != null) {
				selectPopupWindow.dismiss();
				selectPopupWindow = null;
			}
		}
	}

	/**
	 * Picks one of three layouts: saved accounts exist; no saved account but the device has a
	 * channel-bound account; or neither, which shows quick-register or trial login next to the
	 * Belrevex login.
	 */
	public void dynamicShow(){
		View quickRegister = baseView
				.findViewById(Util.getResID(activity, "hl_quickRegister", "id"));
		View tempAccList = baseView
				.findViewById(Util.getResID(activity, "hl_trialLogin", "id"));
		View belrevexLogin = baseView
				.findViewById(Util.getResID(activity, "hl_Belrevex_Login", "id"));
        // With any saved account, only the account picker and login button are shown.
        if(AccountManager.getmCount() > 0){
        	baseView.findViewById(Util.getResID(activity, "hl_quickRegister", "id")).setVisibility(View.GONE);
        	baseView.findViewById(Util.getResID(activity, "hl_trialLogin", "id")).setVisibility(View.GONE);
        	baseView.findViewById(Util.getResID(activity, "hl_Belrevex_Login", "id")).setVisibility(View.GONE);
    		baseView.findViewById(Util.getResID(activity, "hl_ll_account", "id")).setVisibility(View.VISIBLE);
    		baseView.findViewById(Util.getResID(activity, "hl_Login", "id")).setVisibility(View.VISIBLE);
    		oldAccountLoginBtn.setVisibility(View.GONE);
        } else {
        	// 存在通道绑定，显示使用原账号登录
        	if(!Strings.isNullOrEmpty(channelInfo.getCurrentDeviceBindAccount())){
        		baseView.findViewById(Util.getResID(activity, "hl_ll_account", "id")).setVisibility(View.GONE);
        		baseView.findViewById(Util.getResID(activity, "hl_Login", "id")).setVisibility(View.VISIBLE);
        		LinearLayout fastLoginIcons = (LinearLayout) baseView.findViewById(Util.getResID(activity, "hl_fast_login_icons", "id"));
        		// Both branches without saved accounts remove the Belrevex face icon from the
        		// fast-login row.
        		fastLoginIcons.removeView(baseView.findViewById(Util.getResID(activity, "hl_faceImg_Belrevex", "id")));
        		quickRegister.setVisibility(View.GONE);
            	tempAccList.setVisibility(View.GONE);
                belrevexLogin.setVisibility(View.GONE);
        		oldAccountLoginBtn.setVisibility(View.VISIBLE);
        		Resources resource = activity.getResources();
        		String accountLabel = resource.getText(R.string.hl_sdk_login_head_old_account1).toString();
        		String loginTitle = resource.getText(R.string.hl_sdk_login_head_login).toString();
        		// The button text is the label, the bound account, a space, and then the login
        		// title.
        		String account = accountLabel+channelInfo.getCurrentDeviceBindAccount()+" "+loginTitle;
        		oldAccountLoginBtn.setText(account);
        	} else {
        		// 快速 or 游客帐号显示
        		baseView.findViewById(Util.getResID(activity, "hl_ll_account", "id")).setVisibility(View.GONE);
        		baseView.findViewById(Util.getResID(activity, "hl_Login", "id")).setVisibility(View.GONE);
        		LinearLayout fastLoginIcons = (LinearLayout) baseView.findViewById(Util.getResID(activity, "hl_fast_login_icons", "id"));
        		fastLoginIcons.removeView(baseView.findViewById(Util.getResID(activity, "hl_faceImg_Belrevex", "id")));
            	// Exactly one of the quick-register and trial-login entries is shown, depending on
            	// HLAccountSDK.isQuickRegister().
            	if (HLAccountSDK.isQuickRegister()) {
            		quickRegister.setVisibility(View.VISIBLE);
            		tempAccList.setVisibility(View.GONE);
        		} else {
        			tempAccList.setVisibility(View.VISIBLE);
        			quickRegister.setVisibility(View.GONE);
        		}
            	belrevexLogin.setVisibility(View.VISIBLE);
            	oldAccountLoginBtn.setVisibility(View.GONE);
        	}
        }
	}

}
