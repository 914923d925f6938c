/*
 * Builds a registration screen where the user enters a phone number (an email address when
 * HLAccountSDK.isOversea() is true), asks for a verification code, sets a password, and then
 * either registers a new account or binds those details to a trial account on this device. The
 * code button's listener checks the address, picks the SMS or audio code endpoint from a count of
 * successful sends, and reports back through SendResultListener. Submit posts to registerByCode2
 * and passes the reply to QuickRegisterFragment.onUserLoginResponse. The bind path runs preCheck,
 * performs a trial login through trialLoginAndBind, and then BindAfterTrialLogin sends the bind
 * request using the trial account's token.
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
import com.belrevex.open.fastaccess.channel.ReturnValue;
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
import com.belrevex.sdk.utils.UISwitchUtil;

import java.util.HashMap;
import java.util.Map;

public class SdkRegistPhoneFragment extends BaseFragment {
    /**
     * Set in onCreateView, so findViewById below works only after the layout has been inflated
     * there.
     */
    private View baseView;
    private Activity activity;
    public View findViewById(int id) {
        return baseView.findViewById(id);
    }
    private TextView tv_account,tv_pwd;
    /**
     * Read once when the fragment is constructed; every request path in this class, including the
     * inner BindAfterTrialLogin, is appended to this base URL.
     */
    final String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
    String productId = HLAccountSDK.instance.buildPackageInfo.getProductId()+"";
    /**
     * Counts successful code sends for this fragment instance only; it starts again at zero when a
     * new instance is created.
     */
    private int getCodeCount = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getHoldingActivity();
        // The layout is looked up by name at runtime against the host activity's package, not
        // through a generated R.layout constant.
        baseView = inflater.inflate(getResources().getIdentifier("hl_sdk_regist_phone", "layout", activity.getPackageName()), container, false);

        String title = activity.getResources().getText(R.string.hl_register_company_access).toString();
        TitleFragment.setValues(activity,baseView,title);

        PasswordFragment.setHint(activity,baseView,null);

        tv_account  = ((TextView)findViewById(getResources().getIdentifier("hl_login_edit_account", "id", getPackageName())));
        tv_pwd = ((TextView)findViewById(getResources().getIdentifier("hl_login_edit_pwd", "id", getPackageName())));
        // In oversea mode the same field holds an email, and the checks below switch to
        // Util.checkEmail, yet the value is still sent under the key "mobile".
        if (HLAccountSDK.isOversea()){
            tv_account.setHint(R.string.hl_sdk_include_line_email_email);
        }

        // The listener must call onFail or onSuccess on every path, so the code button can leave
        // its sending state.
        VerifyCodeFragment.setVerifyCodeBtnClickListener(activity, tv_account,baseView,new VerifyCodeFragment.VerifyCodeBtnClickListener() {
            @Override
            public void onClick(final VerifyCodeFragment.SendResultListener sendResultListener) {
                // Read when the button is tapped, so it reflects the field's current text.
                final String mobile = tv_account.getText().toString();
                if (HLAccountSDK.isOversea()){
                    if (!Util.checkEmail(mobile)){
                        sendResultListener.onFail();
                        Toast.makeText(activity,R.string.hl_input_correct_email,Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else{
                    if (!Util.checkPhone(mobile)){
                        sendResultListener.onFail();
                        Toast.makeText(activity,R.string.hl_input_correct_phone,Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                Map<String,String> params = new HashMap<String,String>();
                params.put("mobile",mobile);
                params.put("productId",productId);
                // after many requests, switch to the audio code endpoint
               final String cUrl;
                // Compared against LoginTypeConstants.SMS_TO_PHONE_COUNT: while fewer successful
                // sends than that limit have happened the SMS endpoint is used, after that every
                // further request goes to the audio endpoint.
                if (getCodeCount<LoginTypeConstants.SMS_TO_PHONE_COUNT){
                    cUrl = url+"/login/getRegisterCode.hl";
                }else{
                    cUrl = url+"/login/getAudioRegisterCode.hl";
                }

                new HttpTask(activity, new AsyncHttpResponse() {
                    @Override
                    public void getMsg(int status, String information) {
                        // status 1 means the HTTP call finished. Any other state is treated as a
                        // failed connection.
                        if(1==status){
                            // Util.checkHttpResponse gates the reply before JSON.parseObject runs
                            // on it.
                            if(!Util.checkHttpResponse(information)){
                                sendResultListener.onFail();
                                Toast.makeText(activity, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
                                return;
                            }
                            Log.d("fastaccess", "登录请求结果：" + information);
                            JSONObject jsonObject = JSON.parseObject(information);
                            String returnCode = jsonObject.getString("code");
                            Log.d("fastaccess", "登录结果code："+ returnCode);
                            // Only the exact code "SUCCESS" counts, and only here is getCodeCount
                            // raised, so failed sends do not move the user toward the audio
                            // endpoint.
                            if(returnCode.equals("SUCCESS")) {
                                getCodeCount++;
                                sendResultListener.onSuccess();
                                Toast.makeText(activity, R.string.hl_register_code_send_success, Toast.LENGTH_LONG).show();
                            }else{
                                sendResultListener.onFail();
                                // The message shown is built by Util.createFailInfo from the
                                // parsed reply, not from a fixed string resource.
                                BelrevexToast.makeText(activity, Util.createFailInfo(jsonObject), Toast.LENGTH_LONG).show();
                            }
                        }else{
                            sendResultListener.onFail();
                            Toast.makeText(activity, R.string.hl_java_code_community2, Toast.LENGTH_LONG).show();
                        }
                    }
                }).setUrl(cUrl).setParams(params).executeOnHttpTaskExecutor();
            }
        });

        final Button hl_Submit = (Button) findViewById(R.id.hl_Submit);
        hl_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String mobile = tv_account.getText().toString();
                final String code = VerifyCodeFragment.getVerifyCode(activity);
                final String password = tv_pwd.getText().toString();
                // preCheck shows its own toast for the first failed field and returns false, so no
                // request is sent.
                if (!preCheck(activity, mobile, password, code)) return;

                Map<String,String> params = new HashMap<String,String>();
                params.put("mobile",mobile);
                params.put("code",code);
                params.put("productId",productId);
                params.put("password",password);
                // Unlike the code request, this one carries the signed headers from
                // AccessHttpService.setSignInfo.
                new HttpTask(activity, new AsyncHttpResponse() {
                    @Override
                    public void getMsg(int status, String information) {
                        // The status is not inspected here; the raw reply goes to
                        // onUserLoginResponse with an AccountInfo made of the entered mobile, the
                        // password and an empty third value.
                        QuickRegisterFragment.onUserLoginResponse(activity, information, new AccountManager.AccountInfo(mobile,password,""), LoginTypeConstants.belrevex,null);
                    }
                }).setUrl(url+"/login/registerByCode2.hl").setHeaders(AccessHttpService.setSignInfo(activity,new HashMap<String, String>())).setParams(params).executeOnHttpTaskExecutor();
            }
        });


        final Button hl_Bind_account = (Button) findViewById(R.id.hl_Bind_account);
        UISwitchUtil.switchBtn(hl_Submit,hl_Bind_account);
        hl_Bind_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindTrialAccount(v);
            }
        });


        // For a device trial account that is not yet bound, only Bind is shown and the password
        // field's Done key triggers it; otherwise only Submit is shown and Done triggers Submit.
        if(HLAccountSDK.instance.channelInfo.isCurrentDeviceAccountAndNotBind()){
            hl_Bind_account.setVisibility(View.VISIBLE);
            Util.processKeyDone(tv_pwd,hl_Bind_account);
            hl_Submit.setVisibility(View.GONE);
        }else{
            hl_Bind_account.setVisibility(View.GONE);
            Util.processKeyDone(tv_pwd,hl_Submit);
            hl_Submit.setVisibility(View.VISIBLE);
        }
        PrivacyAgreementUtil.process(activity,baseView, BELREVEXChannelInfo.isAgreementConfig(), hl_Submit,hl_Bind_account);
        return baseView;
    }

    /**
     * Checks the same fields as Submit first. The values are read again in BindAfterTrialLogin.run once the
     * trial login has returned.
     */
    private void bindTrialAccount(View view) {
        if (!preCheck(activity, tv_account.getText().toString(), tv_pwd.getText().toString(), VerifyCodeFragment.getVerifyCode(activity))) return;
        // The channel id comes from the build package info and is passed as a string, with a new
        // BindAfterTrialLogin as the step to run afterwards.
        trialLoginAndBind(activity, HLAccountSDK.instance.buildPackageInfo.getChannelInfo().getId()+"",new BindAfterTrialLogin());
    }

    /**
     * Logs in as a trial user for the given channel and product without a progress dialog, then
     * calls runnable.setParams and runnable.run with the result; when the reply is not a success
     * or the status is not 1 a toast is shown and the runnable is never run.
     */
    public static void trialLoginAndBind(final Activity activity, String channelId, final TrialLoginRunnable runnable) {
        final String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
        String productId = HLAccountSDK.instance.buildPackageInfo.getProductId()+"";

        Map<String,String> params = new HashMap<String,String>();
        params.put("channelId",channelId);
        params.put("productId",productId);
        new HttpTask(activity, new AsyncHttpResponse() {
            @Override
            public void getMsg(int status, String information) {
                if(1==status){
                    Log.d("fastaccess", "试玩登录结果：" + information);
                    // This parse only serves isSuccess and getDesc, because the raw
                    // ReturnValue.class gives the value field no element type.
                    ReturnValue<UserLoginResponse> returnValue = JSON.parseObject(information, ReturnValue.class);
                    if(!returnValue.isSuccess()) {
                        BelrevexToast.makeText(activity, returnValue.getDesc(), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The value field is read again with UserLoginResponse as an explicit class,
                    // so the runnable receives a typed response.
                    UserLoginResponse userLoginResponse = JSON.parseObject(information).getObject("value",UserLoginResponse.class);
                    // setParams must come before run, because run reads the response and activity
                    // it stores.
                    runnable.setParams(userLoginResponse,activity);
                    runnable.run();
                }else{
                    Toast.makeText(activity, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
                }
            }
        }).setUrl(url+"/login/trialLogin.hl").setHeaders(AccessHttpService.setSignInfo(activity,new HashMap<String, String>())).setParams(params).setShowProgressDialog(false).executeOnHttpTaskExecutor();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast: the
     * address (email or phone by mode), then the code length, then the password through
     * BelrevexCheckUtil, which shows its own message.
     */
    public static boolean preCheck(Activity activity, String mobile, String password, String code) {
        if (HLAccountSDK.isOversea()){
            if (!Util.checkEmail(mobile)){
                Toast.makeText(activity,R.string.hl_input_correct_email,Toast.LENGTH_SHORT).show();
                return false;
            }
        }else{
            if (!Util.checkPhone(mobile)){
                Toast.makeText(activity,R.string.hl_input_correct_phone,Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // Only 4- or 6-character codes pass: "1234" and "123456" are accepted, while "12345", an
        // empty string or null are rejected.
        if(code==null||(code.length()!=4&&code.length()!=6)){
            Toast.makeText(activity,R.string.hl_verification_code_input_err,Toast.LENGTH_SHORT).show();
            return false;
        }
        return BelrevexCheckUtil.checkPasswordAndToast(activity, password);
    }

    /**
     * A non-static inner class, so run can read this fragment's tv_account, tv_pwd, url and
     * productId; response and activity stay null until setParams is called.
     */
    private class BindAfterTrialLogin implements TrialLoginRunnable {
        private UserLoginResponse response;
        private Activity activity;
        @Override
        public void setParams(UserLoginResponse userLoginResponse,Activity act) {
            this.response = userLoginResponse;
            this.activity = act;
        }

        @Override
        public void run() {
            final String mobile = tv_account.getText().toString();
            final String code = VerifyCodeFragment.getVerifyCode(activity);
            final String password = tv_pwd.getText().toString();

            Map<String,String> params = new HashMap<String,String>();
            params.put("phone",mobile);
            params.put("code",code);
            params.put("productId",productId);
            // The trial login's accessToken, uid, channelUid and channel are sent alongside the
            // entered phone, code and password.
            params.put("accessToken",response.getAccessToken());
            params.put("uid",response.getUid()+"");
            params.put("channelUid",response.getChannelUid());
            params.put("channel",response.getChannel());
            params.put("password",password);
            new HttpTask(activity, new AsyncHttpResponse() {
                @Override
                public void getMsg(int status, String information) {
                    Log.d("fastaccess", "登录请求结果：" + information);
                    if(1==status){
                        if(Util.isSuccess(information)){

                            // SdkRegistNameFragment combines the bind reply, the trial response
                            // and the mobile into the string that onUserLoginResponse then reads.
                            String userLoginInfo = SdkRegistNameFragment.loginInfoToUserLoginResponse(information,response,mobile);
                            boolean bindSuccess = QuickRegisterFragment.onUserLoginResponse(activity,userLoginInfo,new AccountManager.AccountInfo(mobile,password,""),LoginTypeConstants.belrevex,null);
                            // The guest recovery entry is replaced only when onUserLoginResponse
                            // returns true, and the uid is read from
                            // HLAccountSDK.instance.response after that call has returned.
                            if (bindSuccess){
                                AccountManager.removeGuestRecoveryAndStoreNew(HLAccountSDK.instance.response.getUid(),mobile,password,LoginTypeConstants.belrevex);
                            }
                        }else{
                            BelrevexToast.makeText(activity, Util.createFailInfo(JSON.parseObject(information)), Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(activity, R.string.hl_java_code_community2, Toast.LENGTH_LONG).show();
                    }
                }
            }).setUrl(url+"/login/bindPhoneWithPassword.hl").setParams(params).executeOnHttpTaskExecutor();
        }
    }

    /**
     * A Runnable that needs setParams called before run, so that it gets the trial login reply.
     */
    public static interface TrialLoginRunnable extends Runnable {
        /**
         * trialLoginAndBind calls this once per successful trial login, immediately before run, on
         * the same object.
         */
        public void setParams(UserLoginResponse userLoginResponse, Activity act);
    }


}
