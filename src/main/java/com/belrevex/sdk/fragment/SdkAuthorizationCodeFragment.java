/*
 * Shows an activation-code screen that the back key and the close buttons cannot dismiss. The code
 * is bound to the current login response, or to a JSON copy passed in the activity intent.
 * Submitting sends the code with product, channel and account identifiers to the bindActiveCode
 * endpoint, and a statistics event is recorded for each outcome. A static CommonCallback set
 * beforehand reports the outcome: success, "return_login" after logout, or "finish fragment" when
 * the view is destroyed while the callback is still set.
 */
package com.belrevex.sdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.callback.CommonCallback;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.callback.ActivityCallBack;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.RealNameUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏中激活码界面
 */
public class SdkAuthorizationCodeFragment extends BaseFragment implements ActivityCallBack, View.OnClickListener {
    private EditText authCodeEdit;
    /**
     * Static, so it outlives the fragment and has to be set through setCallBack before the screen
     * opens. Success and logout clear it so that onDestroyView does not report again.
     */
    private static CommonCallback callBack;
    /**
     * The account the code is bound to. Taken from the SDK's current response unless the intent
     * carries a valid JSON copy.
     */
    private BelrevexUserLoginResponse response;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //激活码界面
        View view = inflater.inflate(R.layout.hl_sdk_authorization_code, container, false);
        Intent intent = getActivity().getIntent();
        response = HLAccountSDK.instance.response;
        //没有可用的登录信息时关闭当前界面
        if (intent != null) {
            String jsonData = intent.getStringExtra("openRealNameData");
            // The screen closes itself only when there is no intent data and no current response.
            // If intent data is present but is not valid JSON, the current response is kept.
            if (TextUtils.isEmpty(jsonData)) {
                if (HLAccountSDK.instance.response == null) {
                    removeFragment();
                    return view;
                }
            }
            if (JSON.isValid(jsonData)) {
                response = JSON.parseObject(jsonData, BelrevexUserLoginResponse.class);
            }
        }
        //隐藏头部关闭按钮
        TitleFragment.setValues(getActivity(), view, "");
        // Both close buttons are hidden, so the only ways out are activating a code or logging
        // out.
        view.findViewById(R.id.Hl_Sdk_Close2).setVisibility(View.GONE);
        view.findViewById(R.id.Hl_Sdk_Close).setVisibility(View.GONE);
        //输入的内容
        authCodeEdit = (EditText) view.findViewById(R.id.hl_quick_edit);
        //激活按钮
        view.findViewById(R.id.hl_auth).setOnClickListener(this);
        //注销登录
        view.findViewById(R.id.hl_logout).setOnClickListener(this);
        //清除输入框内容
        view.findViewById(R.id.hl_quick_clean).setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs on any teardown while a callback is still set, for example when the host activity
        // finishes. Success and logout null the callback first, so they send no second report.
        if (callBack != null) {
            //finish激活界面，展示登录界面
            callBack.process(1, false, "finish fragment");
        }
    }

    public static void setCallBack(CommonCallback callBack) {
        SdkAuthorizationCodeFragment.callBack = callBack;
    }

    /**
     * Returning true consumes the back key, so the screen stays until activation or logout.
     */
    @Override
    public boolean onBackPressed() {
        //屏蔽物理返回键
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.hl_auth) {//激活
            final String authCode = authCodeEdit.getText().toString();
            // Codes of three characters or fewer are rejected before any request, with a
            // statistics event and an error toast.
            if (TextUtils.isEmpty(authCode) || authCode.length() <= 3) {
                RealNameUtil.sendRealNameBi(getActivity(), response.getUid(),"activation_result","激活码小于8位，"+authCode,"91");
                BelrevexToast.makeText(
                        getActivity(),
                        getActivity().getString(
                                R.string.hl_sdk_authorization_msg_err_length),
                        Toast.LENGTH_LONG).show();
                return;
            }
            // The request goes to the access open API base URL plus "/login/bindActiveCode.hl".
            // Numeric ids are sent as strings.
            String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
            String productId = HLAccountSDK.instance.buildPackageInfo.getChannelInfo().getProductId() + "";
            String channelId = HLAccountSDK.instance.buildPackageInfo.getChannelInfo().getId() + "";
            //参数
            Map<String, String> params = new HashMap<>();
            params.put("productId", productId);
            params.put("channelId", channelId);
            params.put("accessToken", response.getAccessToken());
            params.put("uid", response.getUid() + "");
            params.put("channelUid", response.getChannelUid());
            params.put("channel", response.getChannel());
            params.put("code", authCode);
            //请求接口
            new HttpTask(getActivity(), new AsyncHttpResponse() {

                @Override
                public void getMsg(int status, String msg) {
                    LogUtil.d("请求结果：" + msg);
                    // result starts as "code:" plus the entered code and a comma, and a server
                    // failure appends its failure text. For example, code ABCD gives "code:ABCD,"
                    // followed by that text. Success and non-JSON replies replace the value
                    // completely.
                    String result = "code:"+authCode+",";
                    if (JSON.isValid(msg)) {
                        JSONObject json = JSON.parseObject(msg);
                        if (Util.isSuccess(msg)) {
                            if (callBack != null) {
                                //激活成功，回调外部接口操作
                                callBack.process(1, true);
                                // Cleared right after use so the onDestroyView that removeFragment
                                // triggers does not also send "finish fragment".
                                callBack = null;
                            }
                            //退出当前界面，进行外部流程
                            removeFragment();
                            result = "success";
                        } else {
                            // 激活失败
                            String err = Util.createFailInfo(json);
                            result+=err;
                            BelrevexToast.makeText(getActivity(), err, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // A reply that is not valid JSON is treated as a network error.
                        result = "网络异常";
                        Toast.makeText(
                                getActivity(),
                                R.string.hl_java_code_community2,
                                Toast.LENGTH_LONG).show();
                    }
                    RealNameUtil.sendRealNameBi(getActivity(), response.getUid(),"activation_result",result,"91");
                }
            }).setUrl(url + "/login/bindActiveCode.hl").setShowProgressDialog(true).setParams(params)
                    .executeOnHttpTaskExecutor();
        } else if (id == R.id.hl_quick_clean) {//清空
            authCodeEdit.setText("");
        } else if (id == R.id.hl_logout) {//注销登录
            // Clears the saved login type before telling the caller to show the login screen. The
            // callback is nulled even when it was never set, so teardown sends nothing more.
            AccountManager.clearLoginType();
            if (callBack != null) {
                //通知外部返回登录界面
                callBack.process(1, false, "return_login");
            }
            callBack = null;
            //关闭当前界面
            removeFragment();
        }
    }
}
