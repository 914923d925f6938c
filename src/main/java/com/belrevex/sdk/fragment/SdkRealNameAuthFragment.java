/*
 * Shows a real-name form for the logged-in account, checks the name and ID card number locally,
 * posts them to the open API's realNameAuth endpoint, and reports the result through the static
 * RealNameCallBack. onCreateView takes the account from the launching intent's JSON extra or from
 * the SDK instance. It also sets realNameType, from the intent or forced to 2 by the channel's
 * show type, which picks the buttons and title text. The submit button and the oversea dialog both
 * lead to verifyRealName. Logout, a passing result and onDestroyView each clear callBack when they
 * report.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.callback.ActivityCallBack;
import com.belrevex.sdk.callback.RealNameCallBack;
import com.belrevex.sdk.channel.Constants;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.BelrevexUtil;
import com.belrevex.sdk.utils.IDCardChecker;
import com.belrevex.sdk.utils.RealNameUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 实名认证
 */
public class SdkRealNameAuthFragment extends BaseFragment implements ActivityCallBack {
    private EditText realText;//真实姓名
    private EditText identityText;//身份证号
    private TextView realMsg;
    /**
     * Held statically so setCallBack can be called before the fragment exists. Every path that
     * reports a result sets it to null, so later events cannot report a second time.
     */
    private static RealNameCallBack callBack;
    /**
     * Account whose uid, token and channel data are sent. It starts as the SDK instance's response
     * and is replaced when the intent carries valid JSON.
     */
    private BelrevexUserLoginResponse response;
    /**
     * Read from the intent, default 0. The value 1 shows the logout button, 2 changes the ID card
     * title, and 3 keeps logout hidden.
     */
    private int realNameType;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hl_sdk_real_name_auth, container, false);
        Activity activity = getActivity();
        Intent intent = activity.getIntent();
        // Defaults are set before the intent is read, so a null intent leaves type 0 and the SDK
        // response in place.
        realNameType = 0;
        response = HLAccountSDK.instance.response;
        if (intent != null) {
            realNameType = intent.getIntExtra("openRealNameType", 0);
            String data = intent.getStringExtra("openRealNameData");
            // With no extra and no SDK response there is no account to verify. The fragment
            // removes itself and returns before any listener is attached.
            if (TextUtils.isEmpty(data)) {
                if (HLAccountSDK.instance.response == null) {
                    removeFragment();
                    return view;
                }
            }
            if(JSON.isValid(data)){
                response = JSON.parseObject(data, BelrevexUserLoginResponse.class);
            }
        }

        TitleFragment.setValues(activity, view, "");
        // A show type of 1 forces type 2 whatever the intent said. The logout and retry-message
        // setup in the else branch is then skipped.
        if (HLAccountSDK.instance == null || HLAccountSDK.instance.channelInfo.getShowRealNameAuthType() == 1) {
            //显示关闭按钮
            view.findViewById(R.id.Hl_Sdk_Close2).setVisibility(View.VISIBLE);
            realNameType = 2;
        } else {
            view.findViewById(R.id.Hl_Sdk_Close2).setVisibility(View.GONE);
            //注销按钮
            Button realLogout = view.findViewById(R.id.hl_real_logout);
            // Logout is visible only when the type is exactly 1.
            if(realNameType==1){
                realLogout.setVisibility(View.VISIBLE);
            } else {
                realLogout.setVisibility(View.GONE);
            }
            if(realNameType == 3){
                realLogout.setVisibility(View.GONE);
            }
            realLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RealNameUtil.sendRealNameBi(getHoldingActivity(), response.getUid(),"start_real_name","取消验证返回登陆","93");
                    // Before logging out, the callback gets onFail("return_login") and is cleared.
                    // The removeFragment call below then triggers onDestroyView, which finds
                    // callBack null and sends no second failure.
                    AccountManager.clearLoginType();
                    if (callBack != null) {
                        callBack.onFail("return_login");
                    }
                    callBack = null;
                    HLAccountSDK.logout(activity, null);
                    removeFragment();
                }
            });
            // realMsg is bound only on this path, so the submit handler must null-check it.
            if (response.isRealNameAuth()) {
                realMsg = view.findViewById(R.id.hl_real_name_msg);
                realMsg.setText("您之前的实名信息未通过认证，请重新录入正确的实名信息重新认证");
            }
        }
        // Type 2 reaches here either from the intent or from the forced override above.
        if(realNameType==2){
            TextView tit = view.findViewById(R.id.hl_identity_card_tit);
            if(tit != null){
                tit.setText(R.string.hl_sdk_real_name_auth_hour);
            }
        }
        //不显示关闭按钮
        view.findViewById(R.id.Hl_Sdk_Close).setVisibility(View.GONE);
        realText = view.findViewById(R.id.hl_real_name);
        identityText = view.findViewById(R.id.hl_identity_card);
        view.findViewById(R.id.hl_Submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On each submit the retry message is replaced by the standard tips text.
                if (realMsg != null) {
                    realMsg.setText(R.string.hl_sdk_real_name_auth_tips);
                }
                String realName = realText.getText().toString().trim();
                String identityCard = identityText.getText().toString().trim();
                // When check fails it has already shown a toast, so this branch only logs the
                // event and leaves the form open.
                if (check(realName, identityCard)) {
                    verifyRealName(realName, identityCard, false);
                }else{
                    RealNameUtil.sendRealNameBi(getHoldingActivity(), response.getUid(),"start_real_name","未通过本地校验","93");
                }

            }
        });
        TextView overSeaText = view.findViewById(R.id.hl_pwd_btn010);
        CheckBox overSeaCheck = view.findViewById(R.id.hl_cb_protocol);
        // The oversea text and checkbox are hidden, and get no listener, unless the channel flag
        // is exactly 1.
        if (HLAccountSDK.instance.channelInfo.getShowOverseaRealAuth() != 1) {
            overSeaText.setVisibility(View.GONE);
            overSeaCheck.setVisibility(View.GONE);
        }
        if (overSeaText != null && HLAccountSDK.instance.channelInfo.getShowOverseaRealAuth() == 1) {
            overSeaText.setText("港澳台及外籍人士");
            if (overSeaCheck != null) {
                overSeaCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only a change to checked acts. The setChecked(false) calls in both
                        // dialog buttons therefore reset the box without reopening the dialog.
                        if (isChecked) {
                            RealNameUtil.sendRealNameBi(getHoldingActivity(), response.getUid(),"start_real_name","click_oversea","93");
                            String realName = realText.getText().toString();
                            String identityCard = identityText.getText().toString();

                            // The dialog cannot be dismissed by back or by an outside touch, so
                            // the user must pick one of the two buttons.
                            AlertDialog alertDialog = new AlertDialog.Builder(getHoldingActivity(),AlertDialog.THEME_HOLO_LIGHT)
                                    .setTitle("")
                                    .setMessage("您选择了港澳台及外籍人士，请确认您已年满18周岁。选择本项，客服人员将会联系您进行身份确认")
                                    .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            overSeaCheck.setChecked(false);
                                            RealNameUtil.sendRealNameBi(getHoldingActivity(), response.getUid(),"start_real_name","oversea_返回修改","93");
                                        }
                                    }).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            overSeaCheck.setChecked(false);
                                            String uId = response.getUid() + "";
                                            // Oversea confirmation skips the local check and sends
                                            // the uid string as both name and identity, with
                                            // isOversea true.
                                            verifyRealName(uId, uId, true);
                                            // This event is sent as soon as the request is queued,
                                            // before any server reply.
                                            RealNameUtil.sendRealNameBi(getHoldingActivity(), response.getUid(),"start_real_name","oversea_验证成功","93");
                                        }
                                    }).setCancelable(false).create();
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        }
                    }
                });
            }
        }

        RealNameUtil.sendRealNameBi(getHoldingActivity(), response.getUid(),"show_real_name","open","92");
        return view;
    }

    /**
     * Posts the form with a progress dialog and handles the reply asynchronously. Only an HTTP
     * success plus a valid JSON body, Util.isSuccess, and an authenticationType equal to
     * AUTHENTICATION_PASS update the account, report success and close the fragment. Every other
     * outcome shows a toast and logs an event, and the form stays open for another try.
     */
    private void verifyRealName(String realName, String identityCard, boolean isOversea) {
        String url = HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl();
        // params holds the product id, sent as productId.
        String params = HLAccountSDK.instance.buildPackageInfo.getChannelInfo().getProductId() + "";
        String channelId = HLAccountSDK.instance.buildPackageInfo.getChannelInfo().getId() + "";

        Map<String, String> map = new HashMap<String, String>();
        map.put("productId", params);
        map.put("channelId", channelId);
        map.put("accessToken", response.getAccessToken());
        map.put("uid", response.getUid() + "");
        map.put("channelUid", response.getChannelUid());
        map.put("channel", response.getChannel());
        map.put("identity", identityCard);
        map.put("name", realName);
        // Sent as the text "true" or "false".
        map.put("isOversea",isOversea+"");
        new HttpTask(getActivity(), new AsyncHttpResponse() {
            @Override
            public void getMsg(int succ, String ret) {
                LogUtil.d("请求结果：" + ret);
                if (1 == succ) {
                    if (Util.checkHttpResponse(ret) && JSON.isValid(ret)) {
                        JSONObject jsonObject = JSON.parseObject(ret);
                        boolean success = Util.isSuccess(ret);
                        if (success) {
                            JSONObject value = jsonObject.getJSONObject("value");
                            int authenticationType = value.getIntValue("authenticationType");
                            if (authenticationType == Constants.AUTHENTICATION_PASS) {
                                RealNameUtil.sendRealNameBi(getHoldingActivity(), response.getUid(),"start_real_name_result","验证成功","94");
                                // getIntValue gives 0 when a key is absent, so a missing adult or
                                // age field arrives as 0.
                                int adultType = value.getIntValue("adult");
                                int age = value.getIntValue("age");
                                response.setAdultInfo(adultType, age, isOversea ? Constants.IDENTITY_TYPE_OVERSEA : Constants.IDENTITY_TYPE_CHINA);
                                response.onRealNameAuthSuccess(realName, identityCard);
                                if (callBack != null) {
                                    // The adult flag is true only when adult equals ADULT_ALREADY.
                                    // The identity type matches the one stored on response just
                                    // above, for example IDENTITY_TYPE_OVERSEA after the oversea
                                    // confirmation.
                                    callBack.onSuccess(true, adultType == Constants.ADULT_ALREADY, isOversea ? Constants.IDENTITY_TYPE_OVERSEA : Constants.IDENTITY_TYPE_CHINA, age, identityCard, realName);
                                    callBack = null;
                                }
                                removeFragment();
                            } else {
                                BelrevexToast.makeText(getActivity(), getString(R.string.hl_input_real_card_err), Toast.LENGTH_LONG).show();
                                RealNameUtil.sendRealNameBi(getHoldingActivity(), response.getUid(),"start_real_name_result","未通过腾讯云校验","94");
                            }
                        } else {
                            String info = Util.createFailInfo(jsonObject);
                            BelrevexToast.makeText(getActivity(), info, Toast.LENGTH_LONG).show();
                            RealNameUtil.sendRealNameBi(getHoldingActivity(), response.getUid(),"start_real_name_result","身份证信息异常被拦截","94");
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.hl_net_work_error, Toast.LENGTH_LONG).show();
                        RealNameUtil.sendRealNameBi(getHoldingActivity(), response.getUid(),"start_real_name_result","网络异常","94");
                    }
                } else {
                    RealNameUtil.sendRealNameBi(getHoldingActivity(), response.getUid(),"start_real_name_result","用户网络异常","94");
                    Toast.makeText(getActivity(), R.string.hl_java_code_community2, Toast.LENGTH_LONG).show();
                }
            }
        }).setUrl(url + "/real_name/realNameAuth.hl").setShowProgressDialog(true).setParams(map).executeOnHttpTaskExecutor();

        // Logged right after the task is started, so it can come before the result events.
        RealNameUtil.sendRealNameBi(getHoldingActivity(), response.getUid(),"start_real_name","开始验证","93");
    }

    /**
     * 本地校验输入的真实姓名和身份证号
     */
    private boolean check(String realName, String identityCard) {
        if (realName == null || realName.length() < 2 || BelrevexUtil.containNumeric(realName)) {
            //最少两个字的姓名
            Toast.makeText(getActivity(), R.string.hl_input_real_name, Toast.LENGTH_LONG).show();
            return false;
        }
        if (identityCard == null || !new IDCardChecker().verify(identityCard)) {
            Toast.makeText(getActivity(), R.string.hl_input_real_card_number, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // callBack is cleared before onFail is called. A failure reported from here uses an empty
        // reason, unlike the "return_login" sent by logout.
        if (callBack != null) {
            RealNameCallBack failed = callBack;
            callBack = null;
            failed.onFail("");
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true on every back press, whatever the input or realNameType.
        return true;
    }

    /**
     * Static, so it is shared by all instances. A new value replaces an earlier callback without
     * notifying it.
     */
    public static void setCallBack(RealNameCallBack callBack) {
        SdkRealNameAuthFragment.callBack = callBack;
    }
}
