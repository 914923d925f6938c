/*
 * Binds the current session to a phone number, or to an email address when oversea, in two steps
 * that share the same login response. First the code button checks the address and asks the server
 * for a code; after a set number of successful requests it switches to the audio code endpoint.
 * Then submit sends the address, code and, for types that need binding, a random numeric password
 * to /login/bindPhoneWithPassword.hl. On success it updates the shared login info, stores the
 * first saved account under the new phone, starts a real-name lookup and removes the fragment.
 */
package com.belrevex.sdk.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.BaseActivity;
import com.belrevex.sdk.activity.BaseContentActivity;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.callback.ActivityCallBack;
import com.belrevex.sdk.callback.RealNameCallBack;
import com.belrevex.sdk.model.BELREVEXChannelInfo;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;
import com.belrevex.sdk.model.LoginInfo;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.RealNameUtil;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class SdkBindPhoneFragment extends BaseFragment implements ActivityCallBack{

    /**
     * The shared login response supplies the token, uid, channel and channel uid for both
     * requests, and its extend info and nickname are updated on success.
     */
    UserLoginResponse response= HLAccountSDK.instance.response;
    private BaseActivity activity;
    private View baseView;
    private int bindType;
    private TextView phoneView;
    /**
     * Counts only successful code requests in this fragment, and picks the SMS or audio endpoint
     * for the next one.
     */
    private int getCodeCount=0;

    /**
     * The isAuto flag is stored in the arguments; this class never reads it back.
     */
    public static BaseFragment getFragment(boolean isAuto){
        Bundle args=new Bundle();
        args.putBoolean("isAuto", isAuto);
        BaseFragment fragment = new SdkBindPhoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looks views up in this fragment's inflated layout, not the activity's.
     */
    public View findViewById(int id) {
        return baseView.findViewById(id);
    }

    /**
     * Builds a 13-digit numeric string whose first digit is 1 to 9, so it never starts with zero;
     * for example, draws of 4 then twelve 0s give "4000000000000".
     */
    private static String randomPassword() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        sb.append(1 + random.nextInt(9));
        // Indexes 1 to 12 add the other twelve digits, each 0 to 9.
        for (int i = 1; i < 13; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * Every back press gets true here, whatever the state of the form.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a BaseActivity.
        activity= (BaseActivity) getActivity();
        baseView=inflater.inflate(R.layout.hl_sdk_bind_phone, container, false);
        ImageView logoView= (ImageView) baseView.findViewById(R.id.id_logo);
        UISwitchUtil.switchLogo(logoView);
        final TextView title= (TextView) baseView.findViewById(R.id.hl_sdk_title);
        title.setText("");  // 绑定时 使title空白
        // The usual close button is hidden and a second one is shown that removes only this
        // fragment.
        findViewById(R.id.Hl_Sdk_Close).setVisibility(View.GONE);

        ImageView closeImg = (ImageView) baseView.findViewById(R.id.Hl_Sdk_Close2);
        closeImg.setVisibility(View.VISIBLE);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFragment();
            }
        });
        int type = AccountManager.getLoginType();
        PasswordFragment.setHint(activity,baseView,null);
        // For both bind-needed and belrevex types the password section is made INVISIBLE, which
        // keeps its space in the layout; other types leave it as set by the layout.
        if(LoginTypeConstants.isNeedBind(type)) {
        	findViewById(R.id.id_fragment_password).setVisibility(View.INVISIBLE);
        }
        else if(type==LoginTypeConstants.belrevex){
        	findViewById(R.id.id_fragment_password).setVisibility(View.INVISIBLE);
        }

        phoneView = (TextView) findViewById(R.id.hl_login_edit_account);

        VerifyCodeFragment.setVerifyCodeBtnClickListener(activity, phoneView, baseView, new VerifyCodeFragment.VerifyCodeBtnClickListener() {
            @Override
            public void onClick(final VerifyCodeFragment.SendResultListener sendResultListener) {

                final String phone = phoneView.getText().toString();
                // The phone field holds an email address when oversea. Every early return calls
                // sendResultListener.onFail() so the code button can reset.
                if (HLAccountSDK.isOversea()){
                	if (!Util.checkEmail(phone)) {
                        sendResultListener.onFail();
                		Toast.makeText(activity, R.string.hl_input_correct_email, Toast.LENGTH_SHORT).show();
                		return;
                	}
                } else {
                	if (!Util.checkPhone(phone)) {
                        sendResultListener.onFail();
                        Toast.makeText(activity, R.string.hl_input_correct_phone, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
                String productId = HLAccountSDK.instance.buildPackageInfo.getChannelInfo().getProductId() + "";
                Map<String, String> param = new HashMap<String, String>();
                param.put("mobile",phone);
                param.put("productId", productId);
                param.put("accessToken", response.getAccessToken());
                param.put("uid", "" + response.getUid());
                param.put("channel", response.getChannel());
                param.put("channelUid", response.getChannelUid());
                // Requests below SMS_TO_PHONE_COUNT use the text code endpoint; once that many
                // have succeeded, every later request uses the audio endpoint; for a limit of 2,
                // requests 1 and 2 go by SMS and the third by audio.
                if(getCodeCount<LoginTypeConstants.SMS_TO_PHONE_COUNT){
                    url+="/login/getBindPhoneCode.hl";
                }else{
                    url+="/login/getAudioBindPhoneCode.hl";
                }
                new HttpTask(activity, new AsyncHttpResponse() {
                    @Override
                    public void getMsg(int status, final String msg) {
                        if (1 == status) {
                            if (!Util.checkHttpResponse(msg)) {
                                Toast.makeText(activity, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
                                sendResultListener.onFail();
                                return;
                            }
                            Log.d("fastaccess", "请求结果：" + msg);
                            if (Util.isSuccess(msg)) {
                                // The counter rises only after the server reports success, so
                                // failed requests do not move toward the audio endpoint.
                                getCodeCount++;
                                sendResultListener.onSuccess();
                                Toast.makeText(activity, R.string.hl_send_code_success, Toast.LENGTH_LONG).show();
                            } else {
                                sendResultListener.onFail();
                                BelrevexToast.makeText(activity, Util.createFailInfo(JSON.parseObject(msg)), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            sendResultListener.onFail();
                            // The transport status number is appended to the generic failure text.
                            Toast.makeText(activity, activity.getString(R.string.hl_java_code_community2)+status, Toast.LENGTH_LONG).show();
                        }
                    }
                }).setUrl(url).setParams(param).executeOnHttpTaskExecutor();
            }
        });

        Button btn = (Button) findViewById(R.id.hl_Submit);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password field is read from the activity's view tree; its text is read but
                // not used further.
                final TextView pwdView=(TextView) activity.findViewById(R.id.hl_login_edit_pwd);
                final String phone = phoneView.getText().toString();
                final String code = VerifyCodeFragment.getVerifyCode(activity);
                pwdView.getText().toString();
                // 仅用于 preCheck 的固定密码
                final String password = "abc123";

                // preCheck checks the phone and code; it receives the fixed password only so that
                // its password check passes.
                if (!SdkRegistPhoneFragment.preCheck(activity, phone, password, code)) {
                    return;
                }

                String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
                // The product id here comes straight from the build package info, whereas the code
                // request takes it from the channel info.
                String productId = HLAccountSDK.instance.buildPackageInfo.getProductId() + "";
                Map<String, String> param = new HashMap<String, String>();
                param.put("phone", phone);
                param.put("code", code);
                param.put("productId", productId);
                param.put("accessToken", response.getAccessToken());
                param.put("uid", "" + response.getUid());
                param.put("channel", response.getChannel());
                param.put("channelUid", response.getChannelUid());
                // Password-bind types get a fresh random password so the bound phone account has
                // one without user input.
                if (LoginTypeConstants.isNeedBind(type)) {
                    param.put("password",randomPassword());
                }
                new HttpTask(activity, new AsyncHttpResponse() {
                    @Override
                    public void getMsg(int status, String msg) {
                        if (1 == status) {
                            if (!Util.checkHttpResponse(msg)) {
                                Toast.makeText(activity,R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
                                return;
                            }
                            Log.d("fastaccess", "请求结果：" + msg);
                            if (Util.isSuccess(msg)) {
                                // The SDK's bind-success handling runs before the shared response
                                // and channel info are updated from the "value" field.
                                HLAccountSDK.instance.doBindPhoneSuccess();
                                if (response.getExtendInfo() == null) {
                                    response.setExtendInfo(new HashMap<String, String>());
                                }
                                JSONObject jsonObject = JSON.parseObject(msg);
                                response.getExtendInfo().put("logininfo", jsonObject.getString("value"));
                                LoginInfo loginInfo = JSON.parseObject(jsonObject.getString("value"), LoginInfo.class);
                                HLAccountSDK.instance.channelInfo.setUserLoginInfo(loginInfo);
                                response.setNickName(HLAccountSDK.instance.channelInfo.getBindPassport());
                                // The first saved account supplies the extend info and password
                                // that are stored again under the new phone; a null or empty
                                // password is stored as an empty string.
                                AccountManager.AccountInfo account = AccountManager.getAccountByIndex(0);
                                final String extendInfo = account.getExtendInfo();
                                String pwd;
								if(Strings.isNullOrEmpty(account.getPassword())){
									pwd = "";
                                } else {
									pwd = account.getPassword();
                                }
                                // Stores the account under the phone number login type using the
                                // SDK's current uid.
                                AccountManager.recoveryAndStoreNew(HLAccountSDK.instance.response.getUid(), phone, pwd, LoginTypeConstants.phoneNumber, extendInfo);
                                // The cast requires the shared response to be a
                                // BelrevexUserLoginResponse; the lookup runs against the game
                                // activity, and the fragment is removed right after it starts
                                // without waiting for the result.
                                RealNameUtil.getRealNameInfo(HLAccountSDK.getGameActivity(), (BelrevexUserLoginResponse) response, new RealNameCallBack() {
                                    @Override
                                    public void onFail(String message) {
                                        LogUtil.d("realNameInfo fail:" + message);
                                        //绑定手机号后自动关闭窗口
                                        removeFragment();
                                        // A failed lookup opens the real-name screen with open
                                        // type 3 from this activity.
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("openRealNameType", 3);
                                        BaseContentActivity.start(activity, BaseContentActivity.Type_RealNameAuth, bundle);
                                    }

                                    // A successful lookup is only logged; no screen is opened.
                                    @Override
                                    public void onSuccess(boolean isAuthentication, boolean adult, int identityCardType, Integer age, String identityCard, String name) {
                                        LogUtil.d("realName Info onSuccess isAuthentication:" + isAuthentication + ",adult:" + adult + ",identityCardType:" + identityCardType + ",age:" + age + ",identityCard:" + identityCard + ",name:" + name);
                                    }
                                });
                                //绑定手机号后自动关闭窗口
                                removeFragment();
                            } else {
                                BelrevexToast.makeText(activity, Util.createFailInfo(JSON.parseObject(msg)), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(activity, R.string.hl_java_code_community2, Toast.LENGTH_LONG).show();
                        }

                    }
                }).setUrl(url + "/login/bindPhoneWithPassword.hl").setParams(param).executeOnHttpTaskExecutor();
            }
        });
        // The keyboard done key submits from the password field for the try-login type and from
        // the code field for all others.
        if(type == LoginTypeConstants.tryLogin){
            TextView pwdView=(TextView)findViewById(R.id.hl_login_edit_pwd);
            Util.processKeyDone(pwdView,btn);
        }else{
            TextView yzmView=(TextView)findViewById(R.id.hl_yzm_editText);
            Util.processKeyDone(yzmView, btn);
        }
        //增加《用户协议》展示
        PrivacyAgreementUtil.process(activity, baseView,BELREVEXChannelInfo.isAgreementConfig(),btn);
        return baseView;
    }
}
