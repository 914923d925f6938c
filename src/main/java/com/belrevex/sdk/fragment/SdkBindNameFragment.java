/*
 * Binds a guest or platform session to an account name, with a password for types that need
 * binding. It reads the current login response and login type from the SDK, sends them with the
 * typed account to /login/bindAccount.hl, and on success updates the shared login info, nickname
 * and saved accounts. When opened with isAuto, the title's switch button swaps in the phone
 * binding screen and success finishes the whole activity; otherwise success saves the account and
 * removes only this fragment.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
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
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.model.BELREVEXChannelInfo;
import com.belrevex.sdk.model.LoginInfo;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.BelrevexCheckUtil;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.SaveAccountInfoUtil;
import com.belrevex.sdk.utils.SaveRecoveryCodeUtil;
import com.belrevex.sdk.utils.ShowLoginToastUtil;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.util.HashMap;
import java.util.Map;

public class SdkBindNameFragment extends BaseFragment{

    private Activity activity;
    private View baseView;
    /**
     * Captured once when the fragment is built, so it is the login response current at that
     * moment; the request and the success handler both read and update this same object.
     */
    private UserLoginResponse response=HLAccountSDK.instance.response;
    /**
     * Captured at construction; it picks which fields are shown and checked, and is reset to 0
     * after a bind that needed a password.
     */
    private int type= AccountManager.getLoginType();
    /**
     * The isAuto flag goes through the argument bundle so onCreateView can read it back with
     * getArguments().
     */
    public static BaseFragment getFragment(boolean isAuto){
        Bundle args=new Bundle();
        args.putBoolean("isAuto", isAuto);
        BaseFragment fragment = new SdkBindNameFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=getActivity();
        baseView=inflater.inflate(R.layout.hl_sdk_bind_name,container,false);
        PasswordFragment.setHint(activity,baseView,null);
        // Defaults to false when the fragment was created without the flag.
        final boolean isAuto=getArguments().getBoolean("isAuto", false);
        final String title=container.getResources().getText(R.string.hl_recovery_guest_access_account).toString();
        // Only the auto flow gets a switch button; it adds the phone binding screen, passing the
        // same isAuto value on.
        if(isAuto){
            TitleFragment.setValues(activity, baseView, title,
                new TitleFragment.SwitchBtnClickListener() {
                    @Override
                    public void onClick() {
                        getHoldingActivity().addFragment(SdkBindPhoneFragment.getFragment(isAuto),false);
                    }

                }
            );
            // The switch icon follows the region: an email icon when oversea, a phone icon
            // otherwise.
            ImageView imageView= (ImageView) baseView.findViewById(R.id.hl_sdk_switch);
            if(HLAccountSDK.isOversea()){
                imageView.setImageResource(R.drawable.hl_sdk_email);
            }else{
                imageView.setImageResource(R.drawable.hl_sdk_phone);
            }
        }else{
            TitleFragment.setValues(activity, baseView,title);
        }
        final TextView pwdTextView=(TextView) baseView.findViewById(R.id.hl_login_edit_pwd);
        final TextView accountTextView=(TextView) baseView.findViewById(R.id.hl_login_edit_account);
        if (HLAccountSDK.isOversea()){
        	accountTextView.setHint(R.string.hl_sdk_bind_name_input_oversea);
        }
        // The field that should trigger submit from the keyboard's done key: the password field
        // when binding needs a password, the account field for the belrevex type, and none for
        // other types.
        TextView lastCheckView=null;
        if (LoginTypeConstants.isNeedBind(type)) {
            lastCheckView = pwdTextView;
        }else if (type == LoginTypeConstants.belrevex) {
            // The belrevex type binds by account name only, so the password section is hidden and
            // never checked.
            baseView.findViewById(R.id.id_fragment_password).setVisibility(View.GONE);
            lastCheckView=accountTextView;
        }
        final Button hl_Submit=((Button) baseView.findViewById(R.id.hl_Submit));
        UISwitchUtil.switchBtn(hl_Submit);
        hl_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String account=accountTextView.getText().toString();
                final String pwd=pwdTextView.getText().toString();
                // The account is checked first; a bad account shows a toast and sends nothing.
                if(!BelrevexCheckUtil.checkAccountAndToast(activity,account)){
                    return;
                }

                String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
                String productId = HLAccountSDK.instance.buildPackageInfo.getChannelInfo().getProductId() + "";
                Map<String, String> param = new HashMap<String, String>();
                // The password is checked and sent only for types that need binding, so other
                // types never send one.
                if (LoginTypeConstants.isNeedBind(type)){
                    if(!BelrevexCheckUtil.checkPasswordAndToast(activity,pwd)){
                        return;
                    }
                    param.put("password", pwd);
                }
                param.put("productId", productId);
                param.put("accessToken", response.getAccessToken());
                param.put("uid", "" + response.getUid());
                param.put("channelUid", response.getChannelUid());
                param.put("channel", response.getChannel());
                param.put("account", account);
                new HttpTask(activity, new AsyncHttpResponse() {
                    @Override
                    public void getMsg(int status, String msg) {
                        // A status other than 1 shows the generic failure toast; the body is not
                        // parsed.
                        if (1 == status) {
                            // A body that fails the response check counts as a network error, and
                            // no login state changes.
                            if (!Util.checkHttpResponse(msg)) {
                                Toast.makeText(activity,R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
                                return;
                            }
                            Log.d("fastaccess", "请求结果：" + msg);
                            if (Util.isSuccess(msg)) {
                                // The extend map is created on first use so the login info can be
                                // stored under "logininfo".
                                if (response.getExtendInfo() == null) {
                                    response.setExtendInfo(new HashMap<String, String>());
                                }
                                // The server's "value" field is kept both as a raw JSON string in
                                // the response and as a parsed LoginInfo on the channel info, and
                                // the nickname is then taken from that channel info.
                                JSONObject jsonObject = JSON.parseObject(msg);
                                response.getExtendInfo().put("logininfo", jsonObject.getString("value"));
                                LoginInfo loginInfo = JSON.parseObject(jsonObject.getString("value"), LoginInfo.class);
                                HLAccountSDK.instance.channelInfo.setUserLoginInfo(loginInfo);
                                response.setNickName(HLAccountSDK.instance.channelInfo.getBindPassport());
                                Toast.makeText(activity, R.string.hl_java_code_SdkBindNameFragment_bind, Toast.LENGTH_LONG).show();
                                // For password-bind types the stored guest recovery entry is
                                // replaced by the new account under the phone number login type,
                                // and the real-name prompt and recovery-code dialog are handled.
                                if (LoginTypeConstants.isNeedBind(type)){
                                	AccountManager.removeGuestRecoveryAndStoreNew(response.getUid(), account, pwd, LoginTypeConstants.phoneNumber);
                                	// Setting type to 0 means a later submit in this fragment no
                                	// longer takes the password path.
                                	type = 0;
                                	ShowLoginToastUtil.tryAlertRealName(activity);
                                	SaveRecoveryCodeUtil.tryCancelDialog();
                                }
                                // In the auto flow the hosting activity is finished before the
                                // account is saved through the overload that takes no activity;
                                // otherwise the save gets this activity and only this fragment is
                                // removed.
                                if(isAuto){
                                	activity.finish();
                                	SaveAccountInfoUtil.alertAndSave(account, pwd);
                                }else {
                                	SaveAccountInfoUtil.alertAndSave(activity, account, pwd);
                                	removeFragment();
                                }
                            } else {
                                // Any other server result shows the failure text built from the
                                // parsed response.
                                BelrevexToast.makeText(activity, Util.createFailInfo(JSON.parseObject(msg)), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(activity, R.string.hl_java_code_community2, Toast.LENGTH_LONG).show();
                        }
                    }
                }).setUrl(url + "/login/bindAccount.hl").setParams(param).executeOnHttpTaskExecutor();
            }
        });
        // With no matching field, no keyboard done key is wired to submit.
        if(lastCheckView!=null) {
            Util.processKeyDone(lastCheckView, hl_Submit);
        }
        //增加《用户协议》展示
        PrivacyAgreementUtil.process(activity, baseView,BELREVEXChannelInfo.isAgreementConfig(),hl_Submit);

        return baseView;
    }
}
