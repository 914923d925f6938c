/*
 * Finishes a login once the server reply arrives. It checks and parses the reply, sets a display
 * account name, and notes whether this uid already had a saved entry for the login type. It then
 * stores the account and starts the authorization checks. Only when the checks succeed does it
 * report the login to HLAccountSDK, tagging trial logins as first or repeat, and close the calling
 * screen. A "return_login" failure switches a calling BaseActivity to the phone register screen.
 * The boolean result means only that the reply was accepted and the check started, not that login
 * finished.
 */
package com.belrevex.sdk.fragment;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.ReturnValue;
import com.belrevex.open.fastaccess.channel.callback.CommonCallback;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.BelrevexToast;
import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;
import com.belrevex.sdk.activity.BaseActivity;
import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.model.BelrevexUserLoginResponse;
import com.belrevex.sdk.utils.AccountManager;
import com.belrevex.sdk.utils.LoginTypeConstants;
import com.belrevex.sdk.utils.AuthorCodeUtil;
import com.belrevex.sdk.utils.RealNameUtil;

/**
 * 快速注册
 */
public class QuickRegisterFragment {

    /**
     * "1" when the account logging in already has a saved record on this device, set afresh at each
     * login.
     */
    private static String mFirstLogin = "0";

    /**
     * Returns false for a bad HTTP reply, a failure status or any exception thrown on the way.
     * Returns true once checkAuthor has been started, before its callback has run.
     */
    public static boolean onUserLoginResponse(final Activity context,
                                              String result, final AccountManager.AccountInfo account,
                                              final int type, final Boolean isAlert) {
        try {
            if (!Util.checkHttpResponse(result)) {
                Toast.makeText(context, R.string.hl_net_work_error, Toast.LENGTH_LONG)
                        .show();
                return false;
            }
            ReturnValue rv = JSON.parseObject(result, ReturnValue.class);
            if (!rv.isSuccess()) {
                BelrevexToast.makeText(context, Util.createFailInfo(JSON.parseObject(result)), Toast.LENGTH_LONG).show();
                return false;
            }

            // The user data sits under the "value" key of the same JSON reply.
            final BelrevexUserLoginResponse response = JSON.parseObject(result).getObject(
                    "value", BelrevexUserLoginResponse.class);

            // Display name order: a supplied account name is kept, else the nickname is used, else
            // the uid as text. For example, uid 10086 with no nickname gives "10086".
            if (Strings.isNullOrEmpty(account.getAccount())) {
                if (!Strings.isNullOrEmpty(response.getNickName())) {
                    account.setAccount(response.getNickName());
                } else {
                    account.setAccount("" + response.getUid());
                }
            }
            // Copies identityCard from extendInfo onto the response. A value that is not a String
            // throws ClassCastException, which ends in the catch and returns false.
            if (response.getExtendInfo() != null) {
                Object identity = response.getExtendInfo().get("identityCard");
                if (identity != null) {
                    response.setIdentityCard((String) identity);
                }
            }
            //查询是否已有该登录方式的记录
            AccountManager.AccountInfo accountInfo = AccountManager.getLoginType(String.valueOf(response.getUid()), type);
            // Checked before storeAccount, because storing creates the record and would make every
            // login look like a repeat.
            if (accountInfo != null) {
                mFirstLogin = "1";
            } else {
                mFirstLogin = "0";
            }
            // 保存登录帐号密码
            AccountManager.storeAccount(response.getUid(), account.getAccount(),
                    account.getPassword(), type, account.getExtendInfo());

            // 检查实名认证，防沉迷，激活码等功能
            AuthorCodeUtil.checkAuthor(HLAccountSDK.getGameActivity(), response,
                    new CommonCallback() {
                        @Override
                        public void process(int code, boolean success, Object... extras) {
                            if (success) {
                                // Both branches tag trial logins the same way: a saved record
                                // ("1") gives tryloginnofirst and no record ("0") gives
                                // tryloginfirst; other types pass null. The branches differ only
                                // in the statistics label they send, and each then finishes the
                                // screen if it is still open.
                                if (HLAccountSDK.instance.channelInfo
                                        .getShowRealNameAuthType() == 1) {
                                    //单实名并发送统计
                                    RealNameUtil.sendRealNameBi(HLAccountSDK.getGameActivity(), response.getUid(),"real_name","pass_config_4.5.2","27");
                                    if (type == LoginTypeConstants.tryLogin) {
                                        //试玩登录
                                        if (mFirstLogin.equals("1")) {
                                            // A null isAlert is passed as false, here and in every
                                            // other onLoginFinish call below.
                                            HLAccountSDK.onLoginFinish(true, response, account.getAccount(),
                                                    type, isAlert == null ? false : isAlert, "tryloginnofirst");
                                        } else {
                                            HLAccountSDK.onLoginFinish(true, response, account.getAccount(),
                                                    type, isAlert == null ? false : isAlert, "tryloginfirst");
                                        }
                                    } else {
                                        HLAccountSDK.onLoginFinish(true, response, account.getAccount(),
                                                type, isAlert == null ? false : isAlert, null);
                                    }
                                    // Skipped when the context is null or the activity is already
                                    // finishing, so a closing screen is not finished again.
                                    if (context != null && !context.isFinishing()) {
                                        //退出当前界面
                                        context.finish();
                                    }
                                } else {//非单实名并发送统计
                                    RealNameUtil.sendRealNameBi(HLAccountSDK.getGameActivity(), response.getUid(),"real_name","identity_check_4.5.2","27");
                                    if (type == LoginTypeConstants.tryLogin) {
                                        // On this branch the flag is set to "1" right away, as
                                        // the account is now saved.
                                        if (mFirstLogin.equals("0")) {
                                            mFirstLogin = "1";
                                            HLAccountSDK.onLoginFinish(true, response, account.getAccount(),
                                                    type, isAlert == null ? false : isAlert, "tryloginfirst");
                                            if (context != null && !context.isFinishing()) {
                                                //退出当前界面
                                                context.finish();
                                            }
                                        } else {
                                            HLAccountSDK.onLoginFinish(true, response, account.getAccount(),
                                                    type, isAlert == null ? false : isAlert, "tryloginnofirst");
                                            if (context != null && !context.isFinishing()) {
                                                //退出当前界面
                                                context.finish();
                                            }
                                        }
                                    } else {
                                        HLAccountSDK.onLoginFinish(true, response, account.getAccount(),
                                                type, isAlert == null ? false : isAlert, null);
                                        if (context != null && !context.isFinishing()) {
                                            context.finish();
                                        }
                                    }

                                }

                            } else {
                                // 如果返回的是"return_login"表示需要显示登陆注册界面
                                if (extras != null && extras.length > 0
                                        && "return_login".equals(extras[0])) {
                                    // Only a "return_login" extra from a failed check does
                                    // anything, and only when the caller is a BaseActivity: its
                                    // fragments are cleared and the phone register screen is
                                    // shown. Any other failure leaves the current screen as it is.
                                    if (context instanceof BaseActivity) {
                                        //显示登录界面
                                        if (context != null && !context.isFinishing()) {
                                            ((BaseActivity) context).cleanFragmentShowOnly(new SdkPhoneRegisterFragment());
                                        }
                                    }
                                }
                            }

                        }
                    });
            return true;
        } catch (Exception e) {
            // Any exception from parsing, storing or starting the check is logged and returned as
            // false, with no message to the user.
            LogUtil.e(e.getMessage(), e);
        }
        return false;
    }
}
