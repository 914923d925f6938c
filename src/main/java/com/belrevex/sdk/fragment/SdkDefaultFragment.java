/*
 * Runs the quick-login screen. It shows the most recent saved account, lets the user pick or
 * delete saved accounts from a popup or switch to SdkPhoneRegisterFragment, and logs in by
 * dispatching on the chosen account's stored login type. If the stored login type is not the
 * default, onCreateView starts this login at once. Tap, QQ and WeChat logins are handed to their
 * services. Password, phone and trial logins call BelrevexService and pass the parsed reply to
 * QuickRegisterFragment.onUserLoginResponse, reporting a false result or a request failure to
 * HLAccountSDK.onLoginFinish. The fields list and curAccountInfo are shared by the view setup, the
 * popup callbacks and every login path.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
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
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.model.BELREVEXChannelInfo;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;
import com.belrevex.sdk.service.BelrevexService;
import com.belrevex.sdk.service.QqLoginService;
import com.belrevex.sdk.service.TapLoginService;
import com.belrevex.sdk.service.WxLoginService;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.DialogUtils;
import com.belrevex.sdk.utils.UISwitchUtil;
import com.belrevex.sdk.view.MorePopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkDefaultFragment extends BaseFragment implements View.OnClickListener {
    private View baseView;
    private Activity activity;
    /**
     * Display names of the saved accounts; positions here are kept in step with AccountManager's
     * account indexes, which is why a deletion removes the same index from both.
     */
    private List<String> list = new ArrayList<String>();
    private TextView mAccountText;
    private MorePopWindow mPopWindow;
    private LinearLayout mParentLayout;
    /**
     * The account the next login uses. It is set to index 0 on create and changed by popup
     * selection or deletion, and the failure reports in the login callbacks read its name and
     * type.
     */
    private AccountManager.AccountInfo curAccountInfo;

    BELREVEXChannelInfo channelInfo;
    BuildPackageInfo buildPackageInfo;

    /**
     * Copies the channel and package info from the SDK singleton when one exists; otherwise
     * channelInfo stays null and onCreateView closes the host activity instead of building the
     * screen.
     */
    public SdkDefaultFragment() {
        if (HLAccountSDK.instance != null) {
            channelInfo = HLAccountSDK.instance.channelInfo;
            buildPackageInfo = HLAccountSDK.instance.buildPackageInfo;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity holdingActivity = getHoldingActivity();
        activity = holdingActivity;
        // Returning null here means no view is shown; the activity is finished because the screen
        // cannot work without channel info.
        if(channelInfo == null && holdingActivity != null) {
            holdingActivity.finish();
            return null;
        }
        baseView = inflater.inflate(getResources().getIdentifier("hl_sdk_quick_login_head", "layout", activity.getPackageName()), container, false);
        mParentLayout = (LinearLayout) baseView.findViewById(getResources().getIdentifier("hl_ll_account", "id", activity.getPackageName()));
        mAccountText = (TextView) baseView.findViewById(getResources().getIdentifier("hl_login_account_tv", "id", activity.getPackageName()));
        baseView.findViewById(Util.getResID(activity, "more_user", "id")).setOnClickListener(this);
        baseView.findViewById(getResources().getIdentifier("hl_sdk_other_login", "id", activity.getPackageName())).setOnClickListener(this);
        final Button loginBtn = (Button) baseView.findViewById(getResources().getIdentifier("hl_sdk_login", "id", activity.getPackageName()));
        UISwitchUtil.switchBtn(loginBtn);
        //根据需求控制登录按钮点击
        PrivacyAgreementUtil.process(activity,baseView, BELREVEXChannelInfo.isAgreementConfig(),loginBtn);
        loginBtn.setOnClickListener(this);

        String msg = container.getResources().getText(R.string.hl_company_name).toString();
        TitleFragment.setValues(activity, baseView, msg);

        // 填充账号信息
        list = AccountManager.getmUserNames();
        // Only the first saved account is shown on entry; a stored account named "guest" is
        // displayed with the SP_GUEST_CN text instead of its raw name.
        if (list.size() > 0) {
            AccountManager.AccountInfo accountInfo = AccountManager.getAccountByIndex(0);
            curAccountInfo = accountInfo;
            if ("guest".equals(accountInfo.getAccount())) {
                mAccountText.setText(AccountManager.SP_GUEST_CN);
            } else {
                mAccountText.setText(accountInfo.getAccount());
            }
        }

        // autoLogin reads curAccountInfo, which is set only in the branch above when at least one
        // account is saved.
        if (AccountManager.getLoginType() != LoginTypeConstants.defaultType) {
            autoLogin();
        }

        // 只保留作用于游戏登录取消按钮
        baseView.findViewById(R.id.Hl_Sdk_Close2).setVisibility(View.VISIBLE);
        // The other close button is hidden so that only the game-login cancel button remains.
        baseView.findViewById(R.id.Hl_Sdk_Close).setVisibility(View.GONE);
        return baseView;
    }

    /*
        支持自动登录的方式有：
        游客直接登录, QQ直接登录 WX直接登录 手机号登录直接登录方式
     */
    private void autoLogin() {
        Toast.makeText(activity, "进入登录",Toast.LENGTH_SHORT).show();
        // belrevex and phoneNumber accounts both go through login(), which picks a path by whether
        // extendInfo is present; a type matching none of these branches shows the toast and does
        // nothing else.
        int loginType = curAccountInfo.getLoginType();
        LogUtil.d("login loginType:" + loginType);
        if (loginType == LoginTypeConstants.tap) {
            tapLogin(curAccountInfo);
        } else if (loginType == LoginTypeConstants.belrevex) {
            login(curAccountInfo);
        } else if (loginType == LoginTypeConstants.qq) {
            qqLogin();
        } else if (loginType == LoginTypeConstants.wx) {
            wxLogin();
        } else if (loginType == LoginTypeConstants.phoneNumber) {
            login(curAccountInfo);
        } else if (loginType == LoginTypeConstants.tryLogin) {
            tryLogin();
        }
    }

    private void tapLogin(AccountManager.AccountInfo curAccountInfo) {
        Map<String, String> params = new HashMap<String, String>();
        // For Tap accounts the whole stored extendInfo string is sent as the access token.
        String extendInfo = curAccountInfo.getExtendInfo();
        params.put("accessToken",extendInfo);
        TapLoginService.login(activity,params);
    }

    private void wxLogin() {
        Map<String,Object> hashMap = new HashMap<String, Object>();
        String extendInfo = curAccountInfo.getExtendInfo();
        // For WeChat accounts extendInfo must be a JSON object holding channelToken, refreshToken
        // and openId; a null or empty channelToken is sent as an empty sessionId rather than left
        // out, and refreshToken is sent under the nickName key.
        JSONObject jsonObject = JSON.parseObject(extendInfo);
        String channelToken = jsonObject.getString("channelToken");
        String refreshToken = jsonObject.getString("refreshToken");
        String openId = jsonObject.getString("openId");
        if (Strings.isNullOrEmpty(channelToken)){
            hashMap.put("sessionId","");
        }else {
            hashMap.put("sessionId",channelToken);
        }
        hashMap.put("openId",openId);
        hashMap.put("nickName",refreshToken);
        WxLoginService.login(activity,hashMap);
    }

    private void qqLogin() {
        Map<String,Object> hashMap = new HashMap<String, Object>();
        String extendInfo = curAccountInfo.getExtendInfo();
        JSONObject jsonObject = JSON.parseObject(extendInfo);
        String openId = jsonObject.getString("openId");
        String token = jsonObject.getString("token");
        // QQ login receives both the parsed openId and token and the whole extendInfo text, with
        // the saved account name as nickname.
        hashMap.put("nickname",curAccountInfo.getAccount());
        hashMap.put("extendInfo",extendInfo);
        hashMap.put("openId",openId);
        hashMap.put("token",token);
        QqLoginService.login(activity,hashMap);
    }


    private void tryLogin() {
        // The full-screen loading indicator is shown for the request and hidden first thing in
        // both callbacks.
        final View view = baseView.findViewById(activity.getResources().getIdentifier("fullscreen_loading_indicator", "id", activity.getPackageName()));
        view.setVisibility(View.VISIBLE);
        final long startTime = System.currentTimeMillis();
        BelrevexService.tryLogin(activity, new BelrevexService.HttpResult() {
            @Override
            public void onSuccess(String response) {
                view.setVisibility(View.GONE);
                // Keeps the result from appearing too quickly: a reply within 300 ms adds a 500 ms
                // pause, so a reply after 120 ms is handled at about 620 ms, while one after 400
                // ms is handled at once.
                if (System.currentTimeMillis() - startTime < 300) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    BelrevexUserLoginResponse userLoginResponse = JSON.parseObject(response).getObject("value", BelrevexUserLoginResponse.class);

                    AccountManager.AccountInfo account = new AccountManager.AccountInfo();
                    account.setAccount(userLoginResponse.getNickName());
                    account.setLoginType(LoginTypeConstants.tryLogin);
                    account.setUid(userLoginResponse.getUid());
                    // The saved trial account takes its name from the reply's nickName, has an
                    // empty password and keeps the reply's authToken as extendInfo for the next
                    // automatic login.
                    account.setExtendInfo((String) userLoginResponse.getExtendInfo().get("authToken"));
                    account.setPassword("");

                    // A false result is reported to HLAccountSDK.onLoginFinish as a failed login
                    // for the account that was current when the attempt started.
                    boolean success = QuickRegisterFragment.onUserLoginResponse(activity, response, account,LoginTypeConstants.tryLogin,null);
                    if (!success){
                        HLAccountSDK.onLoginFinish(false, new BelrevexUserLoginResponse(), curAccountInfo.getAccount(), curAccountInfo.getLoginType(), false,null);
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply lands here: a body that is not a JSON
                    // object gets the generic error toast, otherwise the server's failure text
                    // from Util.createFailInfo is shown.
                    if (!JSON.isValidObject(response)) {
                        Toast.makeText(activity, R.string.hl_java_code_community2, Toast.LENGTH_LONG).show();
                        return;
                    }
                    BelrevexToast.makeText(activity, Util.createFailInfo(JSON.parseObject(response)), Toast.LENGTH_LONG).show();
                    LogUtil.d("tryLogin 登录异常:" + e.getMessage() + "\n response:" + response);
                }
            }

            @Override
            public void onFail(String msg) {
                view.setVisibility(View.GONE);
                // Request failures are reported with the service's message and then close the host
                // activity unless it is already finishing.
                HLAccountSDK.onLoginFinish(false, new BelrevexUserLoginResponse(), curAccountInfo.getAccount(), curAccountInfo.getLoginType(), false, msg);
                if(activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Set on every click, including the account popup and the switch to phone registration,
        // not only the login button.
        HLAccountSDK.isLogining = true;
        if (v.getId() == R.id.more_user) {
            // 更多账号弹框
            if (AccountManager.getmCount() > 0) {
                // The popup is built once with the current width of the account row and the shared
                // list, so it reflects later removals from that list; its listener is set again on
                // each opening.
                if (mPopWindow == null) {
                    mPopWindow = new MorePopWindow(getActivity(), mParentLayout.getWidth(), list);
                }
                mPopWindow.showPopupWindow(mParentLayout);
                mPopWindow.setPopuClickListener(new MorePopWindow.PopuClickListener() {
                    @Override
                    public void onSelected(int index) {
                        curAccountInfo = AccountManager.getAccountByIndex(index);
                        mAccountText.setText(list.get(index));
                    }

                    @Override
                    public void onDeleted(int index,boolean isRefresh) {
                        // A deletion only happens while more than one account is listed, so the
                        // last one can never be removed; for example, deleting index 0 of [a, b,
                        // c] with isRefresh leaves [b, c] and selects b.
                        if (list.size() > 1) {
                            list.remove(index);
                            AccountManager.removeAccountByIndex(index);
                            if (isRefresh) {
                                curAccountInfo = AccountManager.getAccountByIndex(0);
                                mAccountText.setText(list.get(0));
                            }
                        }
                    }
                });
            }
        } else if (v.getId() == R.id.hl_sdk_other_login) {
            // Opens phone registration on top of this screen; both the login button and automatic
            // entry use autoLogin with the current account instead.
            addFragment(new SdkPhoneRegisterFragment());
        } else if (v.getId() == R.id.hl_sdk_login) {
            autoLogin();
        }
    }

    private void login(final AccountManager.AccountInfo accountInfo) {
        final View view = baseView.findViewById(activity.getResources().getIdentifier("fullscreen_loading_indicator", "id", activity.getPackageName()));
        view.setVisibility(View.VISIBLE);
        final long startTime = System.currentTimeMillis();
        final String account = accountInfo.getAccount();

        HashMap<String,Object> data = new HashMap<String, Object>();
        data.put("passport", accountInfo.getAccount());
        data.put("password", accountInfo.getPassword());

        // A saved authToken chooses the token-based phone login; without one the stored account
        // name and password are sent to BelrevexService.login.
        String extendInfo = accountInfo.getExtendInfo();
        if (!Strings.isNullOrEmpty(extendInfo)){
            // 如果有附加信息就用附加信息
            data.put("authToken", extendInfo);
            BelrevexService.phoneLogin(activity, data, true, new BelrevexService.HttpResult() {
                @Override
                public void onSuccess(String response) {
                    view.setVisibility(View.GONE);
                    if (System.currentTimeMillis() - startTime < 300) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        BelrevexUserLoginResponse userLoginResponse = JSON.parseObject(response).getObject("value", BelrevexUserLoginResponse.class);
                        Map<String, Object> extendInfo = userLoginResponse.getExtendInfo();
                        String authToken = (String) extendInfo.get("authToken");
                        AccountManager.AccountInfo account = new AccountManager.AccountInfo();

                        account.setAccount(userLoginResponse.getNickName());
                        // The account saved from this reply is tagged phoneNumber and named after
                        // the reply's nickName, keeping the old password and the new authToken.
                        account.setLoginType(LoginTypeConstants.phoneNumber);
                        account.setPassword(accountInfo.getPassword());
                        account.setExtendInfo(authToken);

                        // The login type passed on is the stored account's own type, which may be
                        // belrevex even though the saved record is tagged phoneNumber.
                        boolean success = QuickRegisterFragment.onUserLoginResponse(activity, response, account, accountInfo.getLoginType(),null);
                        if (!success){
                            HLAccountSDK.onLoginFinish(false, new BelrevexUserLoginResponse(), curAccountInfo.getAccount(), curAccountInfo.getLoginType(), false ,null);
                        }
                    } catch (Exception e) {
                        if (!JSON.isValidObject(response)) {
                            Toast.makeText(activity, R.string.hl_java_code_community2, Toast.LENGTH_LONG).show();
                            return;
                        }
                        JSONObject jo = JSON.parseObject(response);
                        String code = jo.getString("code");
                        String desc = jo.getString("desc");
                        LogUtil.d("phoneLogin 登录异常:" + e.getMessage() + "\n response:" + response);
                        // TIMES_NOT_ALLOW_LOGIN opens a prompt dialog with the hl_account_anti
                        // text; every other code shows the server's desc text.
                        if (TextUtils.equals(code,"TIMES_NOT_ALLOW_LOGIN")) {
                            CharSequence description = mActivity.getResources().getText(R.string.hl_account_anti);
                            DialogUtils.showPrompt(mActivity, description.toString(),"确定");
                        } else {
                            BelrevexToast.makeText(mActivity, desc, Toast.LENGTH_SHORT).show();
                            // An invalidated token sends the user to phone registration so that a
                            // fresh token can be obtained.
                            if (TextUtils.equals(code,"AUTH_TOKEN_INVALIDATED")){
                                addFragment(new SdkPhoneRegisterFragment());
                            }
                        }
                    }

                }

                @Override
                public void onFail(String msg) {
                    view.setVisibility(View.GONE);

                    HLAccountSDK.onLoginFinish(false, new BelrevexUserLoginResponse(), curAccountInfo.getAccount(), curAccountInfo.getLoginType(),false,msg);

                    if(activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            });
        }else {
            // 游客自动登录
            final String pwd = accountInfo.getPassword();
            // Unlike the token path, this success handler has no minimum-display delay before
            // processing the reply.
            BelrevexService.login(activity, account, pwd, LoginTypeConstants.belrevex,true, new BelrevexService.HttpResult() {
                @Override
                public void onSuccess(String response) {
                    view.setVisibility(View.GONE);
                    try {
                        BelrevexUserLoginResponse userLoginResponse = JSON.parseObject(response).getObject("value", BelrevexUserLoginResponse.class);
                        Map<String, Object> extendInfo = userLoginResponse.getExtendInfo();
                        // authToken stays empty unless the reply's extendInfo holds a String under
                        // that key, so a missing or non-text value is saved as an empty
                        // extendInfo.
                        String authToken = "";
                        if(extendInfo.get("authToken") != null) {
                            if (extendInfo.get("authToken") instanceof String) {
                                authToken = (String) extendInfo.get("authToken");
                            }
                        }
                        AccountManager.AccountInfo accountInfo = new AccountManager.AccountInfo();
                        accountInfo.setAccount(account);
                        accountInfo.setPassword(pwd);
                        accountInfo.setExtendInfo(authToken);

                        // This record has no login type set on it; the type is given to
                        // onUserLoginResponse as belrevex instead.
                        boolean success = QuickRegisterFragment.onUserLoginResponse(activity, response, accountInfo, LoginTypeConstants.belrevex,null);
                        if (!success){
                            HLAccountSDK.onLoginFinish(false, new BelrevexUserLoginResponse(), curAccountInfo.getAccount(), curAccountInfo.getLoginType(), false ,null);
                        }
                    } catch (Exception e) {
                        if (!JSON.isValidObject(response)) {
                            Toast.makeText(activity, R.string.hl_java_code_community2, Toast.LENGTH_LONG).show();
                            return;
                        }
                        JSONObject jo = JSON.parseObject(response);
                        String code = jo.getString("code");
                        String desc = jo.getString("desc");
                        LogUtil.d("tryLogin 登录异常:" + e.getMessage() + "\n response:" + response);
                        if (TextUtils.equals(code,"TIMES_NOT_ALLOW_LOGIN")) {
                            CharSequence description = mActivity.getResources().getText(R.string.hl_account_anti);
                            DialogUtils.showPrompt(mActivity, description.toString(),"确定");
                        } else {
                            BelrevexToast.makeText(activity,desc, Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFail(String msg) {
                    view.setVisibility(View.GONE);

                    // This path reports the failure with an empty account name and type belrevex,
                    // not the values of curAccountInfo used by the other failure reports.
                    HLAccountSDK.onLoginFinish(false, new BelrevexUserLoginResponse(), "", LoginTypeConstants.belrevex,false,msg);

                    if(activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            });
        }


    }

}
