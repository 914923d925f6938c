/*
 * Builds the SDK's first login screen and picks one of three layouts: saved local accounts, an old
 * account bound to the device, or neither. onCreateView inflates the layout and wires every button
 * to onClick. It then runs initData, which selects the first saved account and fills the dropdown
 * adapter, then dynamicShow, which sets visibility, then autoLogin, which may start a login at
 * once from the stored login type. Password login, trial login and quick registration all hand
 * their server result to QuickRegisterFragment.onUserLoginResponse. curAccountInfo,
 * accountTextView and selectPopupWindow are shared between the dropdown, its adapter callbacks and
 * the login button.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.adapter.SdkUserSelectAdapter;
import com.belrevex.sdk.model.BELREVEXChannelInfo;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;
import com.belrevex.sdk.service.BelrevexService;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.SaveAccountInfoUtil;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录、注册
 *
 */
public class SdkLoginHeadFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onCreateView from getHoldingActivity. Every helper below uses it for resource
     * lookups, so none of them may run before onCreateView.
     */
    private Activity activity = null;
    /**
     * Both fields are copied from HLAccountSDK.instance in the constructor and stay null if the
     * SDK instance did not exist yet. Only channelInfo is checked in onCreateView.
     */
    BELREVEXChannelInfo channelInfo;
    BuildPackageInfo buildPackageInfo;
    /**
     * Its visibility doubles as a mode flag. The hl_Login branch of onClick reads it to choose
     * between opening the old-account login screen and logging in with curAccountInfo.
     */
    private Button oldAccountLoginBtn;
    private Button hl_trialLogin;// 试玩
    private Button hl_quickRegister;

    private View baseView;
    private TextView accountTextView;
    /**
     * Null whenever no dropdown is open. A new PopupWindow is built each time the list is opened.
     */
    private PopupWindow selectPopupWindow;
    /**
     * Built once in initData and refreshed with setAndUpdate afterwards. layout_option is its list
     * layout, and each new popup reuses it as its content view.
     */
    private SdkUserSelectAdapter optionsAdapter;
    private View layout_option;
    /**
     * The account that the hl_Login button logs in with. It stays null until setAccountAndPassword
     * runs. Deleting the last saved account replaces it with an empty AccountInfo.
     */
    private AccountManager.AccountInfo curAccountInfo;

    /**
     * Runs before the fragment is attached, so it reads only the SDK singleton and touches no
     * views or resources.
     */
    public SdkLoginHeadFragment() {
        if (HLAccountSDK.instance != null) {
            channelInfo = HLAccountSDK.instance.channelInfo;
            buildPackageInfo = HLAccountSDK.instance.buildPackageInfo;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getHoldingActivity();
        // The screen cannot work without channel info, so the activity is closed and no view is
        // built.
        if (channelInfo == null && activity != null) {
            activity.finish();
            return null;
        }

        // The layout is looked up by name in the host app's package at runtime, so it must exist
        // there under that name.
        baseView = inflater.inflate(getResources().getIdentifier("hl_sdk_login_head", "layout", activity.getPackageName()), container, false);

        String msg = container.getResources().getText(R.string.hl_company_name).toString();
        TitleFragment.setValues(activity, baseView, msg);
        // Shows the alternative close button Hl_Sdk_Close2 and hides the default Hl_Sdk_Close.
        baseView.findViewById(R.id.Hl_Sdk_Close2).setVisibility(View.VISIBLE);
        baseView.findViewById(R.id.Hl_Sdk_Close).setVisibility(View.GONE);

        // 初始化views
        initViews();
        hl_trialLogin = (Button) baseView.findViewById(Util.getResID(activity, "hl_trialLogin", "id"));
        hl_trialLogin.setOnClickListener(this);
        hl_quickRegister = (Button) baseView.findViewById(Util.getResID(activity, "hl_quickRegister", "id"));
        hl_quickRegister.setOnClickListener(this);

        Button button_Belrevex = (Button) baseView.findViewById(Util.getResID(activity, "hl_Belrevex_Login", "id"));
        button_Belrevex.setOnClickListener(this);

        View hl_faceLay_Belrevex = baseView.findViewById(Util.getResID(activity, "hl_faceLay_Belrevex", "id"));

        ImageView hl_faceImg_Belrevex = (ImageView) baseView.findViewById(Util.getResID(activity, "hl_faceImg_Belrevex", "id"));
        TextView hl_faceTxt_Belrevex = (TextView) baseView.findViewById(Util.getResID(activity, "hl_faceTxt_Belrevex", "id"));
        // 切换底部图标和对应的文字
        UISwitchUtil.switchBottom(hl_faceLay_Belrevex, hl_faceImg_Belrevex, hl_faceTxt_Belrevex);
        hl_faceLay_Belrevex.setOnClickListener(this);

        Button button_Login = (Button) baseView.findViewById(activity.getResources().getIdentifier("hl_Login", "id", activity.getPackageName()));
        button_Login.setOnClickListener(this);

        UISwitchUtil.switchHeadBtnText(activity, button_Belrevex);
        UISwitchUtil.switchHeadBtn(oldAccountLoginBtn, hl_trialLogin);

        UISwitchUtil.switchBtn(button_Belrevex, button_Login);

        accountTextView = (TextView) baseView.findViewById(getResources().getIdentifier("hl_login_edit_account", "id", activity.getPackageName()));
        accountTextView.setOnClickListener(this);
        LinearLayout more_user = (LinearLayout) baseView.findViewById(Util.getResID(activity, "more_user", "id"));
        more_user.setOnClickListener(this);
        // The order matters. initData sets curAccountInfo, and dynamicShow sets the old-account
        // button's visibility. autoLogin runs last because its callOnClick on hl_Login reads both.
        initData();
        dynamicShow();
        autoLogin(button_Login);
        return baseView;
    }

    private void initViews() {

        oldAccountLoginBtn = (Button) baseView.findViewById(Util.getResID(activity, "hl_welcome", "id"));
        oldAccountLoginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked id with an id resolved by name at runtime. A view whose
        // id matches no branch does nothing.
        int id = v.getId();
        if (id == Util.getResID(activity, "hl_welcome", "id")) {
            // Opens the login fragment with the account bound to this device already filled in.
            startBelrevexLogin(channelInfo.getCurrentDeviceBindAccount());

        } else if (id == Util.getResID(activity, "more_user", "id")) {
            // 有本地账号时，弹出layout_option选择框
            if (AccountManager.getmCount() > 0) {
                // With no saved accounts, tapping more_user does nothing.
                uploadOptionPop(true);
            }

        } else if (id == Util.getResID(activity, "hl_login_edit_account", "id")) {
            // Tapping the account text only closes an open dropdown; it never opens one.
            if (selectPopupWindow != null && selectPopupWindow.isShowing()) {
                selectPopupWindow.dismiss();
                selectPopupWindow = null;
            }

        } else if (id == Util.getResID(activity, "hl_Login", "id")) {
            // A visible old-account button means dynamicShow picked the bound-account layout,
            // which has no saved local account. So the login screen opens with nothing filled in.
            if (oldAccountLoginBtn.getVisibility() == View.VISIBLE) {//点击老账号登陆按钮
                startBelrevexLogin(null);
                return;
            }

            // Login type -2 marks a trial (guest) account, so it logs in again through the trial
            // endpoint instead of with a password. curAccountInfo is set only by
            // setAccountAndPassword or after deleting the last account; without it there is
            // nothing to log in with.
            if (curAccountInfo == null) {
                return;
            }
            if (curAccountInfo.getLoginType() == LoginTypeConstants.tryLogin) {
                tryLogin(false);
            } else {
                login(curAccountInfo);// 其他账号登录
            }
        } else if (id == Util.getResID(activity, "hl_faceLay_Belrevex", "id")) {
            // This and the hl_Belrevex_Login branch below both open the same login fragment with
            // no account filled in.
            addFragment(SdkLoginBelrevexFragment.getLoginFragment(null));

        } else if (id == Util.getResID(activity, "hl_Belrevex_Login", "id")) {
            addFragment(SdkLoginBelrevexFragment.getLoginFragment(null));

        } else if (id == Util.getResID(activity, "hl_trialLogin", "id")) {
            tryLogin(true);
        } else if (id == Util.getResID(activity, "hl_quickRegister", "id")) {
            quickRegister();
        }
    }

    /**
     * 快速注册
     */
    private void quickRegister() {
        if (hl_quickRegister != null) {
            // Stays disabled until getMsg runs, so repeated taps cannot send a second registration
            // while one is pending.
            hl_quickRegister.setEnabled(false);
        }
        final View view = baseView.findViewById(activity.getResources().getIdentifier("fullscreen_loading_indicator",
                "id", activity.getPackageName()));
        view.setVisibility(View.VISIBLE);
        final long startTime = System.currentTimeMillis();

        String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
        String productId = "" + HLAccountSDK.instance.buildPackageInfo.getProductId();
        //增加签名信息
        Map<String, String> signInfo = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();

        // Both values are sent as strings; the "" + turns the numeric ids into text.
        params.put("channelId", "" + buildPackageInfo.getChannelInfo().getId());
        params.put("productId", productId);

        new HttpTask(activity, new AsyncHttpResponse() {

            @Override
            public void getMsg(int resultCode, String response_str) {
                // Runs for every result code: the button is re-enabled and the spinner hidden
                // before the result is examined.
                if (hl_quickRegister != null) {
                    hl_quickRegister.setEnabled(true);
                }
                view.setVisibility(View.GONE);
                // Code 1 is the only case treated as a server answer; any other code shows the
                // network-error toast.
                if (resultCode == 1) {
                    Log.d("fastaccess", "快速注册结果：" + response_str);
                    // A failed check only shows the toast. Parsing still goes ahead, and any
                    // exception it throws is logged below.
                    if(!Util.checkHttpResponse(response_str)){
                        Toast.makeText(activity, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
                    }
                    try {
                        // The generated credentials are read from the extendInfo map of the
                        // "value" object in the response JSON.
                        UserLoginResponse userLoginResponse = JSON.parseObject(response_str).getObject("value", UserLoginResponse.class);
                        // A missing key gives null, which the isEmpty check below catches.
                        String account = (String) userLoginResponse.getExtendInfo().get("quickRegisterAccount");
                        String pwd = (String) userLoginResponse.getExtendInfo().get("quickRegisterPassword");
                        if(TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)){
                            return;
                        }
                        // Registered accounts are handed over with login type belrevex, so they
                        // later log in with a password. When the handler returns true,
                        // alertAndSave shows the new account and password and stores them.
                        boolean result =  QuickRegisterFragment.onUserLoginResponse(activity, response_str, new AccountManager.AccountInfo(account, pwd, ""), LoginTypeConstants.belrevex, null);
                        if(result){
                            SaveAccountInfoUtil.alertAndSave(account, pwd);
                        }
                    } catch(Exception e) {
                        // Any exception here, including a missing value or extendInfo object, is
                        // only logged, and the user sees no message.
                        LogUtil.e(e.getMessage(), e);
                    }
                    return;
                }
                Toast.makeText(activity, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
            }
        }).setUrl(url +"/login/quickRegister.hl").setHeaders(AccessHttpService.setSignInfo(activity,signInfo))
                .setParams(params).setShowProgressDialog(false).executeOnHttpTaskExecutor();

    }

    private void startBelrevexLogin(String oldAccount) {
        addFragment(SdkLoginBelrevexFragment.getLoginFragment(oldAccount));

    }

    /**
     * 动态显示UI
     */
    private void dynamicShow() {
        // Saved accounts take priority over a bound old account; the full new-user layout is shown
        // only when neither exists.
        if (AccountManager.getmCount() > 0) {//有本地账号时,显示本地账号
            baseView.findViewById(Util.getResID(activity, "hl_quickRegister", "id")).setVisibility(View.GONE);
            baseView.findViewById(Util.getResID(activity, "hl_trialLogin", "id")).setVisibility(View.GONE);
            baseView.findViewById(Util.getResID(activity, "hl_Belrevex_Login", "id")).setVisibility(View.GONE);
            // 显示最近登陆账号
            baseView.findViewById(Util.getResID(activity, "hl_ll_account", "id"))
                    .setVisibility(View.VISIBLE);
            baseView.findViewById(Util.getResID(activity, "hl_Login", "id")).setVisibility(View.VISIBLE);
            oldAccountLoginBtn.setVisibility(View.GONE);
        } else if (!Strings.isNullOrEmpty(channelInfo.getCurrentDeviceBindAccount())) {//如果登陆过老账号,显示老账号
            baseView.findViewById(Util.getResID(activity, "hl_ll_account", "id"))
                    .setVisibility(View.GONE);
            baseView.findViewById(Util.getResID(activity, "hl_Login", "id")).setVisibility(View.VISIBLE);//已登陆显示

            LinearLayout fastLoginIcons = (LinearLayout) baseView.findViewById(Util.getResID(activity, "hl_fast_login_icons", "id"));
            // The face image is removed from the icon row rather than hidden.
            fastLoginIcons.removeView(baseView.findViewById(Util.getResID(activity, "hl_faceImg_Belrevex", "id")));
            baseView.findViewById(Util.getResID(activity, "hl_quickRegister", "id")).setVisibility(View.GONE);
            baseView.findViewById(Util.getResID(activity, "hl_trialLogin", "id")).setVisibility(View.GONE);
            baseView.findViewById(Util.getResID(activity, "hl_Belrevex_Login", "id")).setVisibility(View.GONE);

            // 显示老账号登陆页面
            oldAccountLoginBtn.setVisibility(View.VISIBLE);

            String yourAccount = activity.getResources().getText(R.string.hl_sdk_login_head_old_account1)
                    .toString();
            String settingPassword = activity.getResources().getText(R.string.hl_sdk_login_head_login)
                    .toString();
            // Builds the button label as the first string, then the bound account, then a space,
            // then the second string.
            String prompt = yourAccount + channelInfo.getCurrentDeviceBindAccount() + " " + settingPassword;
            oldAccountLoginBtn.setText(prompt);
        } else {//显示老页面
            baseView.findViewById(Util.getResID(activity, "hl_ll_account", "id"))
                    .setVisibility(View.GONE);
            baseView.findViewById(Util.getResID(activity, "hl_Login", "id")).setVisibility(View.GONE);//不显示登录按钮
            //去掉灰色提示图片
            LinearLayout fastLoginIcons = (LinearLayout) baseView.findViewById(Util.getResID(activity, "hl_fast_login_icons", "id"));
            fastLoginIcons.removeView(baseView.findViewById(Util.getResID(activity, "hl_faceImg_Belrevex", "id")));

            //显示快速注册按钮或试玩按钮
            //显示登录按钮
            if (HLAccountSDK.isQuickRegister()) {
                baseView.findViewById(Util.getResID(activity, "hl_quickRegister", "id")).setVisibility(View.VISIBLE);
                baseView.findViewById(Util.getResID(activity, "hl_trialLogin", "id")).setVisibility(View.GONE);
            } else {
                baseView.findViewById(Util.getResID(activity, "hl_trialLogin", "id")).setVisibility(View.VISIBLE);
                baseView.findViewById(Util.getResID(activity, "hl_quickRegister", "id")).setVisibility(View.GONE);
            }
            baseView.findViewById(Util.getResID(activity, "hl_Belrevex_Login", "id")).setVisibility(View.VISIBLE);
            oldAccountLoginBtn.setVisibility(View.GONE);//不显示老账号登陆页面
        }
    }

    /**
     * 独立一个sdk账号登录方法
     */
    private void login(final AccountManager.AccountInfo accountInfo) {
        final View view = baseView.findViewById(activity.getResources().getIdentifier("fullscreen_loading_indicator",
                "id", activity.getPackageName()));
        view.setVisibility(View.VISIBLE);
        final long startTime = System.currentTimeMillis();
        // The account sent is accountInfo's account, not the text on screen; for a guest entry
        // that text is the display label.
        final String account = accountInfo.getAccount();
        // Sends the stored password and login type of the chosen saved account.
        BelrevexService.login(activity, account, accountInfo.getPassword(),accountInfo.getLoginType(), true,
                new BelrevexService.HttpResult() {

                    @Override
                    public void onSuccess(String result) {
                        view.setVisibility(View.GONE);
                        long dist = System.currentTimeMillis() - startTime;
                        // If the server answers in under 300 ms, the callback thread sleeps a
                        // further 500 ms. For example, an answer after 120 ms is handled about 620
                        // ms after the request started.
                        if (dist < 300) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // The account passed on is rebuilt from the same account and password,
                        // with an empty third field. If the handler does not accept the result,
                        // the login fragment opens with this account filled in so the user can
                        // retry by hand.
                        boolean handled = QuickRegisterFragment.onUserLoginResponse(activity, result,
                                new AccountManager.AccountInfo(account, accountInfo.getPassword(), ""), accountInfo.getLoginType(), null);
                        if (!handled)
                            addFragment(SdkLoginBelrevexFragment.getLoginFragment(account));
                    }

                    @Override
                    public void onFail(String msg) {
                        view.setVisibility(View.GONE);
                        // A failure is reported to HLAccountSDK as an unsuccessful login with an
                        // empty response, login type tryLogin and the server's message. Then the
                        // hosting activity is closed unless it is already finishing.
                        HLAccountSDK.onLoginFinish(false, new BelrevexUserLoginResponse(), "", LoginTypeConstants.tryLogin, false, msg);
                        if (activity != null && !activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                });
    }

    /**
     * needAlert is passed straight to onUserLoginResponse. It is true only when the trial button
     * was tapped; autoLogin and a saved guest account pass false.
     */
    private void tryLogin(final boolean needAlert) {
        final View view = baseView.findViewById(activity.getResources().getIdentifier("fullscreen_loading_indicator",
                "id", activity.getPackageName()));
        view.setVisibility(View.VISIBLE);
        final long startTime = System.currentTimeMillis();

        final AsyncHttpResponse asyncResponse = new AsyncHttpResponse() {
            @Override
            public void getMsg(int resultCode, String response_str) {
                if (resultCode == 1) {
                    Log.d("fastaccess", "试玩登录结果：" + response_str);
                    // Uses the same 300 ms threshold and 500 ms sleep as login.
                    long dist = System.currentTimeMillis() - startTime;
                    if (dist < 300) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The guest account is stored under the literal account and password "guest".
                    // setAccountAndPassword later shows it with the SP_GUEST_CN label.
                    boolean result =  QuickRegisterFragment.onUserLoginResponse(activity, response_str,
                            new AccountManager.AccountInfo("guest", "guest", ""),
                            LoginTypeConstants.tryLogin, needAlert);
                    // The spinner stays on screen when the handler accepts the result and is
                    // hidden only when it does not.
                    if(!result){
                        view.setVisibility(View.GONE);
                    }
                    return;
                }
                // Every result code other than 1 ends here.
                view.setVisibility(View.GONE);
                Toast.makeText(activity, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
            }
        };

        String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
        String productId = "" + HLAccountSDK.instance.buildPackageInfo.getProductId();
        //增加签名信息
        Map<String, String> signInfo = new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();

        params.put("channelId", "" + buildPackageInfo.getChannelInfo().getId());
        params.put("productId", productId);

        new HttpTask(activity, asyncResponse).setUrl(url +"/login/trialLogin.hl").setHeaders(AccessHttpService.setSignInfo(activity,signInfo))
                .setParams(params).setShowProgressDialog(false).executeOnHttpTaskExecutor();
    }

    /**
     * 按上次的登录类型自动登录
     *
     * @param loginButton
     */
    private void autoLogin(Button loginButton) {
        // The last stored login type chooses what runs on its own. Any value without a case leaves
        // the screen waiting for the user.
        int loginType = AccountManager.getLoginType();
        switch (loginType) {
            case LoginTypeConstants.belrevex:
                // Goes through onClick, so the same checks as a real tap apply. If the old-account
                // button is visible, the login fragment opens; if curAccountInfo is null, nothing
                // happens.
                loginButton.callOnClick();
                break;
            // Recovery-code logins are resumed through the trial endpoint, the same as trial
            // logins.
            case LoginTypeConstants.recoveryCodeLogin:
                tryLogin(false);
                break;
            case LoginTypeConstants.tryLogin:
                tryLogin(false);
                break;
        }
    }

    /**
     * 设置文本框中的内容
     *
     * @param pos 需设置的文本框位置
     */
    private void setAccountAndPassword(int pos) {
        // pos must be a valid index into the saved accounts. Callers pass 0 only after checking
        // getmCount, or pass a position from the adapter.
        AccountManager.AccountInfo accountInfo = AccountManager.getAccountByIndex(pos);
        curAccountInfo = accountInfo;
        // Guest accounts show the SP_GUEST_CN label instead of the stored "guest" account name.
        if ("guest".equals(accountInfo.getAccount())) {
            accountTextView.setText(AccountManager.SP_GUEST_CN);
        } else {
            accountTextView.setText(accountInfo.getAccount());
        }
    }

    /**
     * Runs when the view is created and again on every resume. The option layout and adapter are
     * built only the first time; later calls only refresh the name list.
     */
    public void initData() {
        if (AccountManager.getmCount() > 0) {
            // With no saved accounts, curAccountInfo and the account text are left unchanged.
            setAccountAndPassword(0);
        }
        if (optionsAdapter == null) {
            layout_option = activity.getLayoutInflater().inflate(
                    Util.getResID(activity, "hl_sdk_layout_options", "layout"), null);
            ListView listView = (ListView) layout_option.findViewById(Util.getResID(activity, "layout_options_list",
                    "id"));
            optionsAdapter = new SdkUserSelectAdapter(activity, AccountManager.getmUserNames());
            optionsAdapter.setOnClicked(onItemClicked);
            listView.setAdapter(optionsAdapter);
        } else {
            optionsAdapter.setAndUpdate(AccountManager.getmUserNames());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the data and the layout so accounts added or removed on other screens show up.
        // On the first display this repeats what onCreateView just did.
        initData();
        dynamicShow();
    }

    /**
     * 用户名选择窗口
     *
     * @param visible
     */
    public void uploadOptionPop(boolean visible) {
        // true opens the dropdown, or closes it if it is already showing; false only closes it.
        if (visible) {
            // Calling again while the popup is showing works as a toggle: it closes the popup and
            // drops it.
            if (selectPopupWindow == null || !selectPopupWindow.isShowing()) {
                // The popup is focusable. A background drawable plus outside-touchable lets a
                // touch outside the popup dismiss it.
                selectPopupWindow = new PopupWindow(layout_option, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        true);
                selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                selectPopupWindow
                        .showAsDropDown(baseView.findViewById(Util.getResID(activity, "hl_ll_account", "id")), 0, 0);
                // The visibility flags are applied to the popup's root view, not the activity's.
                final View decorView = selectPopupWindow.getContentView().getRootView();
                if (decorView != null) {
                    int uiOption = decorView.getSystemUiVisibility();
                    // Only API levels 12 to 18 take this branch, and it replaces any existing
                    // flags with the hide-navigation flag rather than adding to it; level 19 and up
                    // keep the current flags and add more.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        uiOption = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        uiOption |= 0x1406; // 隐藏导航栏、全屏并保持沉浸式
                    }

                    final int finalUIOption = uiOption;
                    // Applies the chosen flags again whenever the system changes them, so the
                    // navigation bar stays hidden while the popup is up.
                    decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            decorView.setSystemUiVisibility(finalUIOption);
                        }
                    });
                    decorView.setSystemUiVisibility(uiOption);
                }
                selectPopupWindow.setOutsideTouchable(true);
                selectPopupWindow.update();
            } else {
                if (selectPopupWindow.isShowing()) {
                    selectPopupWindow.dismiss();
                }
                // Dropping the reference means the next call builds a fresh popup.
                selectPopupWindow = null;
            }
        } else {
            if (selectPopupWindow != null) {
                selectPopupWindow.dismiss();
                selectPopupWindow = null;
            }
        }
    }

    /**
     * Callbacks from the dropdown list rows: pick an account or delete it.
     */
    private SdkUserSelectAdapter.OnClicked onItemClicked = new SdkUserSelectAdapter.OnClicked() {

        @Override
        public void onItemSelected(int pos) {
            // The picked account becomes the one the hl_Login button uses, and the dropdown
            // closes.
            setAccountAndPassword(pos);
            uploadOptionPop(false);
        }

        @Override
        public void onItemDelete(int pos) {
            // Removes the saved account, then refreshes the list from AccountManager.
            AccountManager.removeAccountByIndex(pos);
            optionsAdapter.setAndUpdate(AccountManager.getmUserNames());
            // The shown account changes only when entry 0 is deleted. The next entry takes its
            // place; if none is left, the text is cleared and dynamicShow switches to a layout
            // without saved accounts.
            if (pos == 0) {
                if (AccountManager.getmCount() > 0) {
                    setAccountAndPassword(0);
                } else {
                    accountTextView.setText("");
                    curAccountInfo = new AccountManager.AccountInfo();
                    dynamicShow();
                }
            }
            // The dropdown is closed after every deletion, including one that leaves accounts in
            // the list.
            uploadOptionPop(false);
        }
    };
}
