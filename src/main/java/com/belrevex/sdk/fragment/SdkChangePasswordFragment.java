/*
 * Lets a logged-in user change their password. The submit handler requires the two new entries to
 * match and pass BelrevexCheckUtil's check. It then posts them, with the uid, token and channel of
 * the SDK's shared login response, to the changePassword endpoint through HttpTask. The
 * old-password field is hidden, and not sent, for login types where LoginTypeConstants.isNeedBind
 * is true. On success the stored password for the uid is replaced, the fragment removes itself and
 * the first saved user name is passed with the new password to SaveAccountInfoUtil.alertAndSave.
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
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.BelrevexCheckUtil;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.SaveAccountInfoUtil;
import com.belrevex.sdk.utils.UISwitchUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkChangePasswordFragment extends BaseFragment {

    private View baseView;
    private Activity activity;
    /**
     * Field initializers run when the fragment is constructed, so response and type hold the login
     * state of that moment; the submit handler later reads uid, token, channel and channel uid
     * from this same response object.
     */
    UserLoginResponse response = HLAccountSDK.instance.response;
    int type = AccountManager.getLoginType();

    /**
     * Looks up views inside the inflated layout, so it only works after onCreateView has assigned
     * baseView.
     */
    public View findViewById(int id) {
        return baseView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

        baseView = inflater.inflate(getResources().getIdentifier("hl_sdk_change_password", "layout", activity.getPackageName()), container, false);
        String msg = container.getResources().getText(R.string.hl_sdk_logout_update_password).toString();
        TitleFragment.setValues(activity, baseView, msg);

        final TextView oldPwdView = (TextView) findViewById(Util.getResID(activity, "hl_sdk_old_pwd", "id"));
        // This test must match the one that guards oldPassword in the request: when binding is
        // needed the field is hidden and its text is never sent.
        if (LoginTypeConstants.isNeedBind(type)){
            oldPwdView.setVisibility(View.GONE);
        }

        final Button hl_Submit = (Button) findViewById(Util.getResID(activity, "hl_Submit", "id"));
        UISwitchUtil.switchBtn(hl_Submit);

        hl_Submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The views are looked up on each click, so the text is read at the moment of
                // submitting.
                TextView newPwdView = (TextView) findViewById(Util.getResID(activity, "hl_sdk_new_pwd1", "id"));
                TextView confirmPwdView = (TextView) findViewById(Util.getResID(activity, "hl_sdk_new_pwd2", "id"));

                final String newPwd = newPwdView.getText().toString();
                final String confirmPwd = confirmPwdView.getText().toString();

                // 判断新密码输入一致性
                if (!newPwd.equals(confirmPwd)) {
                    Toast.makeText(activity, R.string.hl_two_input_err, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Runs only after the two entries match, so a mismatch is reported first; a false
                // result ends the click without any request.
                if (!BelrevexCheckUtil.checkPasswordAndToast(activity,newPwd)){
                    return;
                }
                String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
                // Appending an empty string turns the numeric product id into text for the
                // string-only parameter map.
                String productId = HLAccountSDK.instance.buildPackageInfo.getProductId()+"";

                Map<String,String> params = new HashMap<String, String>();
                if (!LoginTypeConstants.isNeedBind(type)){
                    params.put("oldPassword",oldPwdView.getText().toString());
                }
                params.put("newPassword",newPwd);
                params.put("productId",productId);
                params.put("accessToken",response.getAccessToken());
                params.put("uid",response.getUid() + "");
                params.put("channelUid",response.getChannelUid());
                params.put("channel",response.getChannel());

                new HttpTask(activity, new AsyncHttpResponse() {
                    @Override
                    public void getMsg(int state, String result) {
                        // Three outcomes: a state other than 1 shows the generic error toast;
                        // state 1 with a body that fails Util.checkHttpResponse shows the network
                        // error; otherwise Util.isSuccess chooses between the success steps and
                        // the server's failure text.
                        if (1 == state) {
                            if (Util.checkHttpResponse(result)){
                                Log.d("fastaccess","请求结果："+result);
                                if (Util.isSuccess(result)) {
                                    List<String> list = AccountManager.getmUserNames();
                                    // The first saved user name is taken before the stored
                                    // password is changed and is passed with newPwd to
                                    // alertAndSave.
                                    String userName = list.get(0);
                                    Toast.makeText(activity, R.string.hl_password_update_success, Toast.LENGTH_LONG).show();
                                    // The stored password is keyed by uid and tagged with login
                                    // type belrevex, whatever type was read when the fragment was
                                    // created.
                                    AccountManager.updatePwdByUid(response.getUid(),newPwd,LoginTypeConstants.belrevex);
                                    SdkChangePasswordFragment.this.removeFragment();
                                    SaveAccountInfoUtil.alertAndSave(activity, userName, newPwd);
                                }else {
                                    JSONObject jo = JSON.parseObject(result);
                                    BelrevexToast.makeText(activity, Util.createFailInfo(jo), Toast.LENGTH_LONG).show();
                                }
                            }else {
                                Toast.makeText(activity, R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(activity, R.string.hl_java_code_community2, Toast.LENGTH_LONG).show();
                        }
                    }
                }).setUrl(url+"/login/changePassword.hl")
                  .setParams(params)
                  .executeOnHttpTaskExecutor();

            }
        });

        // Hands the confirm-password field and the submit button to Util.processKeyDone once the
        // click listener is in place.
        Util.processKeyDone((TextView) findViewById(Util.getResID(activity, "hl_sdk_new_pwd2", "id")), hl_Submit);
        return baseView;
    }
}
