/*
 * Builds a sign-in screen where the user enters a phone number, or an email when
 * HLAccountSDK.isOversea() is true, requests a verification code and logs in with it. Rows for
 * other login methods hand off to other fragments or start a quick guest login. onCreateView
 * inflates the layout by resource name, wires the code-request and submit handlers in
 * initPhoneRegisterView, then initData prepares the saved-accounts dropdown. Both network calls
 * run through HttpTask with AsyncHttpResponse callbacks, and a parsed login reply is passed to
 * QuickRegisterFragment.onUserLoginResponse. Saved accounts live in the static AccountManager, and
 * curAccountInfo tracks the one picked from the dropdown.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.adapter.SdkUserSelectAdapter;
import com.belrevex.sdk.model.BELREVEXChannelInfo;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;
import com.belrevex.sdk.service.BelrevexService;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.DialogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The fragment is its own click listener, so the login-option rows share one onClick that
 * dispatches on the clicked view's id.
 */
public class SdkPhoneRegisterFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout quickLogin;
    private TextView tv_account;
    private PopupWindow selectPopupWindow;
    private SdkUserSelectAdapter optionsAdapter;
    private TextView accountTextView;
    /**
     * Root of the inflated layout, assigned in initPhoneRegisterView; findViewById below and most
     * view lookups go through it, so they work only after that method has run.
     */
    private View baseView;
    private View layout_option;
    /**
     * Set by index from AccountManager, or replaced by an empty AccountInfo once the last saved
     * account is deleted; it can stay null when no account is saved.
     */
    private AccountManager.AccountInfo curAccountInfo;
    private Activity activity;
    /**
     * Field initializers run when the fragment is constructed, before the constructor body; both
     * request URLs below are this base plus a path.
     */
    final String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
    /**
     * Concatenating with "" turns the product id into a String, since the request parameter maps
     * hold only strings.
     */
    String productId = HLAccountSDK.instance.buildPackageInfo.getProductId() + "";

    /**
     * Copied in the constructor only when HLAccountSDK.instance exists; onCreateView treats a null
     * value as a reason to close the activity.
     */
    BELREVEXChannelInfo channelInfo;
    BuildPackageInfo buildPackageInfo;

    public SdkPhoneRegisterFragment() {
        super();
        if (HLAccountSDK.instance != null) {
            channelInfo = HLAccountSDK.instance.channelInfo;
            buildPackageInfo = HLAccountSDK.instance.buildPackageInfo;
        }
    }

    /**
     * Looks ids up within this fragment's own layout rather than the activity's, so it needs
     * baseView to be set.
     */
    public View findViewById(int resId) {
        return baseView.findViewById(resId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getHoldingActivity();
        // finish() only schedules the activity to close, so no view is built for it.
        if (channelInfo == null && activity != null) {
            activity.finish();
            return null;
        }
        initPhoneRegisterView(inflater, container);
        // The container is dereferenced here, so this path assumes the fragment is placed inside a
        // parent view.
        String msg = container.getResources().getText(R.string.hl_company_name).toString();
        TitleFragment.setValues(activity, baseView, msg);
        // Runs after TitleFragment.setValues, so these two visibilities are the last ones set
        // while the view is built: the second close button is shown and the first hidden.
        baseView.findViewById(R.id.Hl_Sdk_Close2).setVisibility(View.VISIBLE);
        baseView.findViewById(R.id.Hl_Sdk_Close).setVisibility(View.GONE);
        // Runs last, because it uses activity and the saved-account list and must not run on the
        // early-return path.
        initData();
        return baseView;
    }

    private void initPhoneRegisterView(LayoutInflater inflater, ViewGroup container){
        // The layout is resolved by name in the activity's package; getIdentifier returns 0 when
        // no such resource exists.
        int layoutId = getResources().getIdentifier(
                "hl_sdk_phone_regist", "layout",
                activity.getPackageName());
        baseView = inflater.inflate(layoutId, container, false);
        baseView.findViewById(R.id.Hl_Sdk_Close).setVisibility(View.GONE);
        baseView.findViewById(R.id.Hl_Sdk_Close2).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Toast.makeText(activity, "登录界面关闭了", Toast.LENGTH_SHORT).show();
            }

        });
        // The account field is found by name as well; it holds either a phone number or an email,
        // depending on isOversea().
        tv_account = (TextView) findViewById(getResources().getIdentifier(
                "hl_login_edit_account", "id", getPackageName()));
        accountTextView = tv_account;
        // Input checks and response branches report the outcome through sendResultListener's
        // onSuccess or onFail, so the code button learns whether sending worked.
        VerifyCodeFragment.setVerifyCodeBtnClickListener(activity, tv_account, baseView, new VerifyCodeFragment.VerifyCodeBtnClickListener(){

            @Override
            public void onClick(final VerifyCodeFragment.SendResultListener sendResultListener) {
                String mobile = tv_account.getText().toString();
                // Overseas builds validate an email instead of a phone number, but the value is
                // still sent under the "mobile" key.
                if(HLAccountSDK.isOversea()) {
                    if (!Util.checkEmail(mobile)) {
                        sendResultListener.onFail();
                        Toast.makeText(activity, R.string.hl_input_correct_email, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else {
                    if (!Util.checkPhone(mobile)) {
                        sendResultListener.onFail();
                        Toast.makeText(activity, R.string.hl_input_correct_phone, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", mobile);
                params.put("productId", productId);
                // The code request carries only mobile and productId, with no signature headers,
                // unlike the login request below.
                String cUrl = url + "/login/getRegisterCode2.hl";

                AsyncHttpResponse codeResponse = new AsyncHttpResponse(){

                    @Override
                    public void getMsg(int status, String msg) {
                        // Status 1 is treated as a delivered reply; any other status falls to the
                        // final branch and its generic error message.
                        if(1 == status){
                            // Util.checkHttpResponse screens the body before fastjson parses it.
                            if(!Util.checkHttpResponse(msg)){
                                sendResultListener.onFail();
                                Toast.makeText(
                                        activity,
                                        R.string.hl_net_work_error,
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                            Log.d("fastaccess", "登录请求结果：" + msg);
                            JSONObject jsonObject = JSON.parseObject(msg);
                            String returnCode = jsonObject.getString("code");
                            Log.d("fastaccess", "登录结果code："+returnCode);
                            // Only the exact code "SUCCESS" counts as sent; any other code shows
                            // the message Util.createFailInfo builds from the reply.
                            if(returnCode.equals("SUCCESS")){
                                sendResultListener.onSuccess();
                                Toast.makeText(activity, R.string.hl_register_code_send_success, Toast.LENGTH_LONG).show();
                            } else {
                                sendResultListener.onFail();
                                BelrevexToast.makeText(activity, Util.createFailInfo(jsonObject), Toast.LENGTH_LONG).show();
                                return;
                            }
                        }else{
                            sendResultListener.onFail();
                            Toast.makeText(activity, R.string.hl_java_code_community2,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                };
                HttpTask httpTask = new HttpTask(activity, codeResponse);
                httpTask.setUrl(cUrl).setParams(params).executeOnHttpTaskExecutor();
            }
        });

        Button hl_Submit = (Button) findViewById(R.id.hl_Submit);
        quickLogin = (LinearLayout) findViewById(R.id.hl_sdk_quick_login);
        quickLogin.setOnClickListener(this);//快速登录
        LinearLayout tapLogin = (LinearLayout) findViewById(R.id.hl_sdk_tap_login);
        // When the channel flag is off the row is hidden and gets no listener, so onClick never
        // receives its id.
        boolean infoShowTapArray = HLAccountSDK.instance.channelInfo.isShowTapArray();
        if(infoShowTapArray) {
            tapLogin.setOnClickListener(this);//taptap
        } else {
            tapLogin.setVisibility(View.GONE);
        }
        LinearLayout wxLogin = (LinearLayout) findViewById(R.id.hl_sdk_wx_login);
        // This check and the channel flag below are separate: the row is hidden if the app is
        // missing or the flag is off, and it gets a listener only when the flag is on.
        if(WxLoginFragment.getInstance().isWxAppNotInstalled(activity)){
            wxLogin.setVisibility(View.GONE);
        }
        boolean isShowWeChatArray = HLAccountSDK.instance.channelInfo.isShowWeChatArray();
        if(isShowWeChatArray){
            wxLogin.setOnClickListener(this);
        } else {
            wxLogin.setVisibility(View.GONE);
        }
        LinearLayout qqLogin =(LinearLayout) findViewById(R.id.hl_sdk_qq_login);
        boolean showQQArray = HLAccountSDK.instance.channelInfo.isShowQQArray();
        if(showQQArray) {
            qqLogin.setOnClickListener(this);//QQ
        } else {
            qqLogin.setVisibility(View.GONE);
        }
        LinearLayout userLogin = (LinearLayout) findViewById(R.id.hl_sdk_user_login);
        userLogin.setOnClickListener(this);//用户名登录

        hl_Submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The code is read from the VerifyCodeFragment part of this screen, not from a
                // field of this fragment.
                final String mobile = tv_account.getText().toString();
                String code = VerifyCodeFragment.getVerifyCode(activity);
                // preCheck shows its own toast on failure, so this path returns silently and sends
                // nothing.
                if(!SdkPhoneRegisterFragment.preCheck(activity, mobile, code)){
                    return;
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", mobile);
                params.put("code", code);
                params.put("productId", productId);

                HttpTask httpTask = new HttpTask(activity, new AsyncHttpResponse(){

                    @Override
                    public void getMsg(int status, String msg) {
                        LogUtil.e("登录回调 status:"+status);
                        // A status other than 1 or a body that is not a JSON object is rejected
                        // before parsing, so the catch below can always reparse the body.
                        if(1 != status || !JSON.isValidObject(msg)){
                            Toast.makeText(activity, R.string.hl_java_code_community2, Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            // The user record sits under "value" and the token under extendInfo's
                            // "authToken"; if either is absent, the exception lands in the catch,
                            // which reads "code" and "desc" from the same body instead.
                            BelrevexUserLoginResponse userLoginResponse = JSON.parseObject(msg).getObject("value", BelrevexUserLoginResponse.class);
                            String authToken  = (String) userLoginResponse.getExtendInfo().get("authToken");
                            AccountManager.AccountInfo account =new AccountManager.AccountInfo();
                            account.setAccount(userLoginResponse.getNickName());
                            account.setExtendInfo(authToken);
                            // Code login stores no password, so an empty string is saved with the
                            // account.
                            account.setPassword("");
                            QuickRegisterFragment.onUserLoginResponse(activity, msg, account,LoginTypeConstants.phoneNumber,null);
                        }catch(Exception e){
                            // The reply has already passed JSON.isValidObject, so these reparses
                            // work on a JSON object; code and desc may still be null, which
                            // TextUtils.equals tolerates.
                            String errorCode = JSON.parseObject(msg).getString("code");
                            String failInfo = JSON.parseObject(msg).getString("desc");
                            LogUtil.d("phoneLogin 登录异常:"+e.getMessage() + "\n response:" + msg);
                            // This one code shows a confirm dialog using the hl_account_anti text;
                            // every other failure shows the server's desc text as a toast.
                            if(TextUtils.equals(errorCode, "TIMES_NOT_ALLOW_LOGIN")) {
                                DialogUtils.showPrompt(mActivity, mActivity.getResources().getText(R.string.hl_account_anti).toString(), "确定");
                            } else {
                                BelrevexToast.makeText(mActivity, failInfo, Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                });
                // Signature headers come from AccessHttpService.setSignInfo, starting from an
                // empty map.
                Map<String,String> header = AccessHttpService.setSignInfo(activity,new HashMap<String, String>());
                httpTask.setUrl(url + "/login/loginByCode.hl").setHeaders(header).setParams(params).executeOnHttpTaskExecutor();
            }
        });
    }

    /**
     * If any account is saved, the first one becomes curAccountInfo. The dropdown content is
     * inflated and bound only on the first call; later calls only refresh the adapter's names.
     */
    private void initData() {
        if (AccountManager.getmCount() > 0) {
            setAccountAndPassword(0);
        }        if (optionsAdapter == null) {
            layout_option = activity.getLayoutInflater().inflate(
                    Util.getResID(activity, "hl_sdk_layout_options", "layout"), null);
            ListView listView = (ListView) layout_option.findViewById(Util
                    .getResID(activity, "layout_options_list", "id"));
            optionsAdapter = new SdkUserSelectAdapter(activity,
                    AccountManager.getmUserNames());
            // onItemClicked is a field initializer, so it already exists when this runs.
            optionsAdapter.setOnClicked(onItemClicked);
            listView.setAdapter(optionsAdapter);
        } else {
            optionsAdapter.setAndUpdate(AccountManager.getmUserNames());
        }
    }

    /**
     * Only curAccountInfo changes; no view and no password field are touched here.
     */
    private void setAccountAndPassword(int index) {
        AccountManager.AccountInfo accountInfo = AccountManager
                .getAccountByIndex(index);
        curAccountInfo = accountInfo;
    }

    private SdkUserSelectAdapter.OnClicked onItemClicked = new SdkUserSelectAdapter.OnClicked() {
        @Override
        public void onItemSelected(int index) {
            SdkPhoneRegisterFragment.this.setAccountAndPassword(index);
            uploadOptionPop(false);
        }

        @Override
        public void onItemDelete(int index) {
            // The adapter is refreshed right after removal so the list matches AccountManager. For
            // saved accounts [a, b], deleting index 0 leaves [b], the count is 1, and b becomes
            // current; deleting index 1 leaves curAccountInfo unchanged.
            AccountManager.removeAccountByIndex(index);
            optionsAdapter.setAndUpdate(AccountManager.getmUserNames());
            if (index == 0) {
                if (AccountManager.getmCount() > 0) {
                    setAccountAndPassword(0);
                } else {
                    // With no accounts left, the account field is cleared and an empty AccountInfo
                    // replaces the old one instead of null.
                    accountTextView.setText("");
                    curAccountInfo = new AccountManager.AccountInfo();
                }
            }
            // Both select and delete close the dropdown afterwards.
            uploadOptionPop(false);
        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.hl_sdk_tap_login) {
            TapLoginFragment.getInstance().login(activity);
        } else if (view.getId() == R.id.hl_sdk_wx_login) {
            WxLoginFragment.getInstance().login(activity);
        } else if (view.getId() == R.id.hl_sdk_qq_login) {
            QqLoginFragment.getInstance().login(activity);
        } else if (view.getId() == R.id.hl_sdk_quick_login) {
            trylogin();
        } else if (view.getId() == R.id.hl_sdk_user_login) {
            // The username login screen is pushed through BaseFragment.addFragment, and this
            // fragment does nothing more.
            addFragment(new SdkLoginBelrevexNewFragment());
        } else if (view.getId() == R.id.more_user) {
            // The dropdown opens only when at least one account is saved; with true passed, a
            // second click while it is showing closes it.
            if (AccountManager.getmCount() > 0) {
                uploadOptionPop(true);
            }
        }
    }

    /**
     * The full-screen loading indicator is found by name and shown before the request; both
     * callbacks hide it before doing anything else.
     */
    private void trylogin() {
        final View loadingIndicator = baseView.findViewById(
                activity.getResources().getIdentifier("fullscreen_loading_indicator", "id", activity.getPackageName()));
        loadingIndicator.setVisibility(View.VISIBLE);
        BelrevexService.tryLogin(activity, new BelrevexService.HttpResult() {
            @Override
            public void onSuccess(String response) {
                loadingIndicator.setVisibility(View.GONE);
                try {
                    BelrevexUserLoginResponse userLoginResponse = JSON.parseObject(response).getObject("value", BelrevexUserLoginResponse.class);
                    AccountManager.AccountInfo accountInfo = new AccountManager.AccountInfo();
                    accountInfo.setAccount(userLoginResponse.getNickName());
                    // The login type is set on the account as well as passed to
                    // onUserLoginResponse, and the failure report below reads it back from the
                    // account.
                    accountInfo.setLoginType(LoginTypeConstants.tryLogin);
                    String authToken = (String) userLoginResponse.getExtendInfo().get("authToken");
                    accountInfo.setExtendInfo(authToken);
                    boolean success = QuickRegisterFragment.onUserLoginResponse(activity, response, accountInfo,LoginTypeConstants.tryLogin,null);
                    // When onUserLoginResponse returns false, a failed login is reported to
                    // HLAccountSDK with an empty response object and the account's name and type.
                    if (!success) {
                        // 检验登录信息失败
                        HLAccountSDK.onLoginFinish(false,
                                new BelrevexUserLoginResponse(), accountInfo.getAccount(), accountInfo.getLoginType(), false, null);
                    }
                }catch(Exception e) {
                    // A reply that is not a JSON object gets the generic message; a JSON reply
                    // that failed to map gets the text Util.createFailInfo builds from it.
                    if (!JSON.isValidObject(response)) {
                        Toast.makeText(activity, R.string.hl_java_code_community2, Toast.LENGTH_LONG).show();
                        return;
                    }
                    BelrevexToast.makeText(activity, Util.createFailInfo(JSON.parseObject(response)), Toast.LENGTH_LONG).show();
                    LogUtil.d("tryLogin 登录异常:"+e.getMessage() + "\n response:" + response);
                }
            }

            @Override
            public void onFail(String msg) {
                // A failed request reports the failure; curAccountInfo is null when no account is
                // saved. This code then closes the activity unless it is already closing.
                loadingIndicator.setVisibility(View.GONE);
                // No account name is known at this point, so an empty string is reported along
                // with the failure message.
                HLAccountSDK.onLoginFinish(false,
                        new BelrevexUserLoginResponse(), "", LoginTypeConstants.tryLogin, false, msg);
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Passing true opens the popup only when none is showing. If one is showing, it is dismissed
     * and cleared, so the account button works as a toggle. Passing false always closes it.
     */
    public void uploadOptionPop(boolean show_flag) {
        if (show_flag) {
            if (selectPopupWindow != null && selectPopupWindow.isShowing()) {
                if (selectPopupWindow.isShowing()) {
                    selectPopupWindow.dismiss();
                }
                selectPopupWindow = null;
            } else {
                selectPopupWindow = new PopupWindow(layout_option,
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                // A background is set next to setOutsideTouchable(true) below; on older Android
                // versions a PopupWindow with no background is not dismissed by outside touches.
                selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                selectPopupWindow.showAsDropDown(baseView.findViewById(Util.getResID(activity, "hl_ll_account", "id")), 0,
                        0 );// 显示在下面showAsDropDown
                // The root of the popup's own window is adjusted, so these flags apply while the
                // dropdown is showing.
                View decorView = selectPopupWindow.getContentView().getRootView();
                if (decorView != null) {
                    int uiOptions = decorView.getSystemUiVisibility();
                    // From API 19 the immersive fullscreen flags are added to the current ones.
                    // Between 12 and 18 the value is replaced outright by the hide-navigation
                    // flag. At 11 or lower the existing flags are kept.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
                        uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    }
                    final int flags = uiOptions;
                    // The flags are captured once, and whenever system UI visibility changes they
                    // are applied again, so bars that reappear are hidden again.
                    decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            decorView.setSystemUiVisibility(flags);
                        }
                    });
                    decorView.setSystemUiVisibility(uiOptions);
                }
                // These settings come after showAsDropDown, so update() is needed to apply them to
                // the popup that is already showing.
                selectPopupWindow.setOutsideTouchable(true);
                selectPopupWindow.update();
            }

        } else {
            if (selectPopupWindow != null) {
                selectPopupWindow.dismiss();
                selectPopupWindow = null;
            }
        }
    }

    /**
     * Checks the contact first, then the code, and stops at the first failure, so only one toast
     * is shown. A code of length 4 or 6 passes: "1234" and "123456" pass, while "12345" or a null
     * code is rejected. Returns true only when both checks pass.
     */
    public static boolean preCheck(Activity activity, String mobile, String code) {
        if(HLAccountSDK.isOversea()) {
            if (!Util.checkEmail(mobile)) {
                Toast.makeText(activity, R.string.hl_input_correct_email, Toast.LENGTH_SHORT).show();
                return false;
            }
        }else if (!Util.checkPhone(mobile)) {
            Toast.makeText(activity, R.string.hl_input_correct_phone, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (code == null || !(code.length() == 4 || code.length() == 6)) {
            Toast.makeText(activity, R.string.hl_verification_code_input_err, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the QqLoginFragment singleton before the base class sees it, so the
        // login it started can finish from here.
        QqLoginFragment.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
