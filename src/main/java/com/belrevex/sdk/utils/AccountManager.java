/*
 * Keeps the accounts remembered on this device, newest stored first, together with the last login
 * type, in private SharedPreferences named userInfo. init must run before any other call: it loads
 * the localized guest label, opens the preferences and parses the saved JSON array into the static
 * saveAccounts list. Every lookup then scans that list in memory. Each change edits the list and
 * writes the whole list back as one fastjson string with a synchronous commit. Storing and
 * removing match accounts by uid, while replacePhone matches by the account text.
 */
package com.belrevex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.account.R;

import java.util.ArrayList;
import java.util.List;

public class AccountManager {

    /**
     * Starts as a built-in label and is replaced with the localized resource text when init runs.
     */
    public static String SP_GUEST_CN = "游客";
    private static SharedPreferences sp = null;
    public final static String SP_GUEST = "guest";

    private static final String SP_LOGIN_ACCOUNT_JSON = "jsonAccounts";
    private static final String SP_LOGIN_UN_KEY = "userName";
    private static final String SP_LOGIN_PWD_KEY = "password";
    private static final String SP_LOGIN_ACC_COUNT_KEY = "COUNT";
    /**
     * Kept newest-first because storeAccount always inserts at index 0; list indexes are the ones
     * used by getmUserNames, getAccountByIndex and removeAccountByIndex.
     */
    private static List<AccountInfo> saveAccounts = new ArrayList<>();

    /**
     * 另外一种方式 保存的key为登录的类型
     */
    private static final String SP_LOGIN_TYPE = "type";

    public static void init(Context context) {
        SP_GUEST_CN = context.getResources().getText(R.string.hl_tourist).toString();
        sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Must come after sp is assigned, because restoreAccounts reads from it.
        restoreAccounts();
    }

    /**
     * 更换账号
     *
     * @param oldPhone 原 手机号
     * @param newPhone 新手机号
     */
    public static void replacePhone(String oldPhone, String newPhone) {
        // Only the first entry whose account equals oldPhone is changed; nothing is written when
        // there is no match.
        AccountInfo ai = getAccountInfoByAccountPhone(oldPhone);

        if (ai != null) {
            ai.setAccount(newPhone);
            doSaveAccounts();// 保存
        }
    }

    /**
     * get accountInfo by phone
     *
     * @param oldPhone old phone
     * @return
     */
    private static AccountInfo getAccountInfoByAccountPhone(String oldPhone) {
        for (AccountInfo ai : saveAccounts) {
            // String.valueOf turns a null account into "null", so a null account never throws here
            // and matches only the input "null".
            if (String.valueOf(ai.getAccount()).equals(oldPhone)) {
                return ai;
            }
        }
        return null;
    }

    public static int getmCount() {
        if (saveAccounts != null) {
            return saveAccounts.size();
        } else {
            saveAccounts = new ArrayList<>();
            return saveAccounts.size();
        }
    }

    /**
     * 获取账号列表
     *
     * @return
     */
    public static List<String> getmUserNames() {
        List<String> ls = new ArrayList<>();
        for (AccountInfo info : saveAccounts) {
            ls.add(info.getAccount());
        }
        return ls;
    }

    /**
     * 通过uid 获取上次登录账号
     *
     * @param uid       String 用户uid
     * @param loginType int 登录类型
     * @return HistoryAccountInfo 历史账号信息
     */
    public static AccountInfo getLoginType(String uid, int loginType) {

        // With an empty uid, the result is the most recently stored account of the requested login
        // type.
        if (Strings.isNullOrEmpty(uid)) {
            for (AccountInfo ai : saveAccounts) {
                if (ai.getLoginType() == loginType) {
                    return ai;
                }
            }
        } else {

            String accuid = null;
            for (AccountInfo ai : saveAccounts) {

                // A null uid is compared as "0", so asking for uid "0" returns an account that has
                // no uid.
                accuid = (ai.getUid() == null ? 0 : ai.getUid()) + "";
                if (accuid.equals(uid)) {
                    return ai;
                }
            }
        }

        return null;
    }

    private static void restoreAccounts() {
        try {
            String json = sp.getString(SP_LOGIN_ACCOUNT_JSON, "");
            // Reading with an empty default means nothing has been saved yet, and in that case no
            // account list is produced.
            saveAccounts = JSON.parseArray(json, AccountInfo.class);
            if (saveAccounts == null) {// 首次运行时没有保存的账号
                saveAccounts = new ArrayList<>();
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage(), e);
        }
    }

    private static void doSaveAccounts() {
        SharedPreferences.Editor e = sp.edit();
        // The list is serialized through the AccountInfo getters, so every field that has a getter
        // is persisted, including the password.
        e.putString(SP_LOGIN_ACCOUNT_JSON, JSON.toJSONString(saveAccounts));
        e.commit();
    }

    /**
     * 通过 account(uid 字符串形式) 查询登录信息
     *
     * @param uid String 用户uid
     * @return AccountInfo 帐号信息
     */
    private static AccountInfo getAccountInfoByAccount(String uid) {
        for (AccountInfo ai : saveAccounts) {
            // The caller passes String.valueOf(uid), so a null uid matches as "null" against
            // entries that also have no uid.
            if (String.valueOf(ai.getUid()).equals(uid)) {
                return ai;
            }
        }

        return null;
    }

    public static AccountInfo getAccountByIndex(int index) {

        return saveAccounts.get(index);

    }

    /**
     * Removes by position in the newest-first list, for example index 0 is the account stored most
     * recently.
     */
    public static void removeAccountByIndex(int index) {
        saveAccounts.remove(index);
        doSaveAccounts();
    }

    /**
     * 删除游客和测试登录回归记录后保存新账号
     *
     * @param uid
     * @param account
     * @param password
     * @param loginType
     */
    public static void removeGuestRecoveryAndStoreNew(Long uid, String account, String password, int loginType) {
        // 删除掉游客数据和测试登录回归码两个数据
        removeByUidAndLoginType(uid, LoginTypeConstants.tryLogin, LoginTypeConstants.recoveryCodeLogin);
        // Guest and recovery entries for this uid are removed first, so the new record does not
        // sit beside them; extendInfo is stored as empty text.
        storeAccount(uid, account, password, loginType, "");
    }

    public static void recoveryAndStoreNew(Long uid, String account, String password, int loginType, String extendInfo) {
        storeAccount(uid, account, password, loginType, extendInfo);
    }

    private static void removeByUidAndLoginType(Long uid, int... loginTypes) {
        // Walks backwards so that removing an entry does not shift the entries still to be
        // visited.
        for (int i = saveAccounts.size() - 1; i >= 0; i--) {
            AccountInfo ai = saveAccounts.get(i);
            if (ai.getUid().equals(uid)) {
                for (int lt : loginTypes) {
                    if (ai.getLoginType() == lt) {
                        // remove(Object) finds the entry by equals; AccountInfo does not override
                        // equals, so it removes this same object.
                        saveAccounts.remove(ai);
                    }
                }
            }
        }

        doSaveAccounts();
    }

    /**
     * 清理掉自己的游客账号
     *
     * @param uid
     */
    public static void removeGuestByUid(Long uid) {
        removeByUidAndLoginType(uid, LoginTypeConstants.tryLogin);
    }

    /**
     * 保存登录信息
     *
     * @param uid
     * @param account
     * @param pwd
     * @param loginType
     */
    public static void storeAccount(Long uid, String account, String pwd, int loginType, String extendInfo) {
        // The login type is committed before the account list is touched, in its own separate
        // write.
        AccountManager.storeLoginType(loginType);

        String accuid = String.valueOf(uid);
        AccountInfo ai = getAccountInfoByAccount(accuid);
        if (ai == null) {
            // An unknown uid adds a new record at the front, and the password is stored exactly as
            // given.
            saveAccounts.add(0, new AccountInfo(uid, account, pwd, loginType, extendInfo));
        } else {
            // A known uid is moved to the front and updated in place; an empty or null password
            // becomes "".
            saveAccounts.remove(ai);

            ai.setUid(uid);
            ai.setAccount(account);
            ai.setPassword(Strings.isNullOrEmpty(pwd) ? "" : pwd);
            ai.setExtendInfo(extendInfo);
            ai.setLoginType(loginType);
            saveAccounts.add(0, ai);
        }

        doSaveAccounts();
    }

    /**
     * uid must be non-null. The password is updated on every entry with that uid, and the list is
     * saved even when nothing matched.
     */
    public static void updatePwdByUid(Long uid, String password, int type) {
        AccountManager.storeLoginType(type);
        for (AccountInfo ai : saveAccounts) {
            if (uid.equals(ai.getUid())) {
                ai.setPassword(password);
            }
        }
        doSaveAccounts();
    }

    /**
     * A plain bean with a no-argument constructor and getters and setters, which is the form
     * fastjson uses to parse and write the saved list.
     */
    public static class AccountInfo {

        public AccountInfo() {
            super();
        }

        /**
         * Builds a record with no uid and the default login type of -1.
         */
        public AccountInfo(String account, String password,String extendInfo) {
            this(null, account, password, LoginTypeConstants.defaultType,extendInfo);
        }

        public AccountInfo(Long uid, String account, String password, int loginType,String extendInfo) {
            super();
            this.uid = uid;
            this.password = password;
            this.account = account;
            this.loginType = loginType;
            this.extendInfo = extendInfo;
        }

        private String account;

        private Long uid;

        /**
         * 密码
         */
        private String password;

        /**
         * 能区分不同的登录方式
         */
        private int loginType;

        /**
         * 额外json
         */
        private String extendInfo;

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public Long getUid() {
            return uid;
        }

        public void setUid(Long uid) {
            this.uid = uid;
        }

        public int getLoginType() {
            return loginType;
        }

        public void setLoginType(int loginType) {
            this.loginType = loginType;
        }

        public String getExtendInfo() {
            return extendInfo;
        }

        public void setExtendInfo(String extendInfo) {
            this.extendInfo = extendInfo;
        }
    }


    /**
     * 存储登录类型
     */
    public static void storeLoginType(int type) {

        // Kept under its own key, separate from the account list, so it can change without
        // rewriting the JSON.
        SharedPreferences.Editor e = sp.edit();
        e.putInt(SP_LOGIN_TYPE, type);
        e.commit();
    }

    public static void clearLoginType() {
        SharedPreferences.Editor e = sp.edit();
        e.remove(SP_LOGIN_TYPE);
        e.commit();
    }

    /**
     * 获取一下登录类型
     */
    public static int getLoginType() {
        // Returns -1, the default type, when nothing has been stored or after clearLoginType.
        return sp.getInt(SP_LOGIN_TYPE, LoginTypeConstants.defaultType);
    }

}
