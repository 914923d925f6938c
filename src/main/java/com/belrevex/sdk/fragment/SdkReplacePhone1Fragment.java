/*
 * Shows the phone number (or email in oversea mode) bound to the logged-in account, lets the user
 * request a verification code for it, and checks that code before moving to the next step of
 * replacing the binding. Both requests carry the accessToken, uid, channelUid and channel of
 * HLAccountSDK.instance.response, read when the fragment is built. The code endpoint is chosen
 * from a count of successful sends, as on the registration screen. A successful validateBindPhone
 * reply adds SdkReplacePhone2Fragment with the checked code and the address.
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
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.util.HashMap;
import java.util.Map;

public class SdkReplacePhone1Fragment extends BaseFragment {
    private View baseView;
    private Activity activity;
    public View findViewById(int id) {
        return baseView.findViewById(id);
    }
    /**
     * Read once at construction, not at each request, so both requests use the response object
     * that was current when the fragment was built.
     */
    UserLoginResponse response = HLAccountSDK.instance.response;
    final String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
    String productId = HLAccountSDK.instance.buildPackageInfo.getProductId()+"";
    /**
     * Counts successful code sends for this fragment instance and decides which code endpoint is
     * used.
     */
    private int getCodeCount = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        baseView = inflater.inflate(R.layout.hl_sdk_replace_phone_1, container, false);

        // In oversea mode only the label text changes; the same text view below shows the email
        // instead of the phone.
        if (HLAccountSDK.isOversea()){
            TextView phoneLabel = (TextView)baseView.findViewById(R.id.hl_phone_label);
            phoneLabel.setText(R.string.hl_sdk_replace_email_1_bind);
        }

        String title = activity.getResources().getText(R.string.hl_unbundle_phone_verification).toString();
        TitleFragment.setValues(activity, baseView, title);

        // The address comes from the stored login info rather than user input, so neither request
        // below validates its format.
        String phone = HLAccountSDK.instance.channelInfo.getUserLoginInfo().getPhone();
        if (HLAccountSDK.isOversea()){
            phone = HLAccountSDK.instance.channelInfo.getUserLoginInfo().getEmail();
        }
        // Copied into a final local so the anonymous listeners below can capture it.
        final String phoneNum = phone;
        TextView txt_phone  = ((TextView)findViewById(getResources().getIdentifier("hl_text_view_phone", "id", getPackageName())));
        txt_phone.setText(phoneNum);

        // No input field is passed because the address is fixed; the listener still reports onFail
        // or onSuccess on every path after sending.
        VerifyCodeFragment.setVerifyCodeBtnClickListener(activity, null,baseView,new VerifyCodeFragment.VerifyCodeBtnClickListener() {
            @Override
            public void onClick(final VerifyCodeFragment.SendResultListener sendResultListener) {

                Map<String,String> params = new HashMap<String,String>();
                params.put("mobile",phoneNum);
                params.put("productId",productId);
                params.put("accessToken",response.getAccessToken());
                params.put("uid",response.getUid()+"");
                params.put("channelUid",response.getChannelUid());
                params.put("channel", response.getChannel());
                final String cUrl;
                // Once LoginTypeConstants.SMS_TO_PHONE_COUNT sends have succeeded, every later
                // request goes to the second endpoint.
                if (getCodeCount<LoginTypeConstants.SMS_TO_PHONE_COUNT){
                    cUrl = url+"/login/getValidatePhoneCode.hl";
                }else{
                    cUrl = url+"/login/getAudioAAAAABBBBB.hl";
                }

                new HttpTask(activity, new AsyncHttpResponse() {
                    @Override
                    public void getMsg(int status, String information) {
                        if(1==status){
                            if(!Util.checkHttpResponse(information)){
                                sendResultListener.onFail();
                                Toast.makeText(activity, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
                                return;
                            }
                            Log.d("fastaccess", "请求结果：" + information);
                            // Util.isSuccess decides here, and getCodeCount rises only on this
                            // branch, so failed sends are not counted.
                            if(Util.isSuccess(information)){
                                getCodeCount++;
                                sendResultListener.onSuccess();
                                Toast.makeText(activity, R.string.hl_register_code_send_success, Toast.LENGTH_LONG).show();
                            }else{
                                sendResultListener.onFail();
                                JSONObject jsonObject = JSON.parseObject(information);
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

        // The button id is resolved by name through Util.getResID instead of a generated R.id
        // constant.
        Button hl_Submit = (Button) findViewById(Util.getResID(activity,"hl_Submit","id"));
        UISwitchUtil.switchBtn(hl_Submit);
        hl_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String code = VerifyCodeFragment.getVerifyCode(activity);
                // The same 4-or-6 length rule as SdkRegistPhoneFragment.preCheck, but without its
                // address and password checks.
                if(code==null||(code.length()!=4&&code.length()!=6)){
                    Toast.makeText(activity,R.string.hl_verification_code_input_err,Toast.LENGTH_SHORT).show();
                    return;
                }

                Map<String,String> params = new HashMap<String,String>();
                // The address goes under the key "phone" here, whereas the code request uses
                // "mobile".
                params.put("phone",phoneNum);
                params.put("code",code);
                params.put("productId",productId);
                params.put("accessToken",response.getAccessToken());
                params.put("uid",response.getUid()+"");
                params.put("channelUid",response.getChannelUid());
                params.put("channel", response.getChannel());
                new HttpTask(activity, new AsyncHttpResponse() {
                    @Override
                    public void getMsg(int status, String information) {
                        if(1==status){
                            if(!Util.checkHttpResponse(information)){
                                Toast.makeText(activity, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
                                return;
                            }
                            Log.d("fastaccess", "请求结果：" + information);
                            if(Util.isSuccess(information)){
                                // The next step receives the code that was just accepted together
                                // with the displayed address.
                                addFragment(SdkReplacePhone2Fragment.getFragment(code,phoneNum));
                            }else{
                                JSONObject jsonObject = JSON.parseObject(information);
                                BelrevexToast.makeText(activity, Util.createFailInfo(jsonObject), Toast.LENGTH_LONG).show();
                            }
                        }else{
                            Toast.makeText(activity, R.string.hl_java_code_community2, Toast.LENGTH_LONG).show();
                        }
                    }
                }).setUrl(url+"/login/validateBindPhone.hl").setParams(params).executeOnHttpTaskExecutor();
            }
        });

        return baseView;
    }



}
