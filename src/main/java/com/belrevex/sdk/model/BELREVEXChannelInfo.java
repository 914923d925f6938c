/*
 * Holds per-channel settings for the account screens together with the logged-in user's details,
 * and works out from that user whether the account belongs to this device. Most members are plain
 * getters and setters; the logic lives in the binding checks. setUserLoginInfo stores a non-null
 * user and then refreshes currentDeviceBindAccount, which changes only when the user's udid
 * matches this device's UDID and the user has a phone, account or email. Enabling real-name
 * prompts before payment also turns on the upgrade-account prompt, and the agreement flag is
 * static, so every instance shares it.
 */
package com.belrevex.sdk.model;

import com.belrevex.open.fastaccess.channel.AccessHttpService;

/**
 * Description :游戏频道配置项
 */
public class BELREVEXChannelInfo {
    private boolean landscape = false;//是否横屏显示
    private String loginController;
    /**
     * Public, so it can be read or written directly as well as through getBeat and setBeat.
     */
    public String beat;
    private boolean forum = false;//是否需要显示论坛
    private boolean clientShow = true; // 控制是否直接在客户端显示
    private boolean service = false; // 是否开启客服
    /**
     * Boxed so it can be null, meaning no value has been set, alongside true and false.
     */
    private Boolean autoShowBindPhoneFromServer = null;// true:自动获取绑定号码,false:不自动获取
    private boolean isShowQQArray = false; // 是否显示QQArray列表
    private boolean isShowWeChatArray = false; // 是否显示WeChatArray列表
    private boolean isShowTapArray = false; // 是否显示TapTap列表
    private String currentDeviceBindAccount;

    private String qq_AppId;
    private String wx_appId;

    private String qq_Channel;
    private String wx_Channel;
    private String tap_Channel;

    /**
     * These int flags default to 0 until a setter runs.
     */
    private int showRealNameAuthAfterLogin;//登录时是否提示实名认证
    private int showRealNameAuthBeforePay;//打开支付时是否提示实名认证
    private int showRealNameAuthType;//实名认证提示方式
    private int showUpgradeAccountBeforePay;//是否允许付费前提示升级账户
    private int showOverseaRealAuth;//是否海外实名认证
    private static boolean agreementConfig = true;//是否进行用户协议弹框提示

    private String tap_clientId;
    private String tap_clientToken;


    private LoginInfo userLoginInfo;

    /**
     * The floating window follows the forum flag and has no separate setting of its own.
     */
    public boolean isShowFloatWindow() {
        return isForum();
    }

    public boolean isForum() {
        return forum;
    }

    public void setForum(boolean forum) {
        this.forum = forum;
    }

    public Boolean getAutoShowBindPhoneFromServer() {
        return autoShowBindPhoneFromServer;
    }

    public void setAutoShowBindPhoneFromServer(Boolean autoShowBindPhoneFromServer) {
        this.autoShowBindPhoneFromServer = autoShowBindPhoneFromServer;
    }

    /**
     * Always false, independent of any field.
     */
    public boolean isBbs() {
        return false;
    }

    public boolean isService() {
        return service;
    }

    public String getLoginController() {
        return loginController;
    }

    public void setLoginController(String loginController) {
        this.loginController = loginController;
    }

    /**
     * Picks the first non-null identifier in the order phone, account, email. For example, a user
     * with no phone but both an account and an email yields the account. Returns null when there
     * is no user or none of the three is set.
     */
    public String getBindPassport() {
        LoginInfo user = getUserLoginInfo();
        if (user != null) {
            if (user.getPhone() != null) return user.getPhone();
            if (user.getAccount() != null) return user.getAccount();
            if (user.getEmail() != null) return user.getEmail();
        }
        return null;
    }

    /**
     * 当前登录账号是否为本设备账号且未绑定手机、账号或邮箱
     *
     * @return true:本设备账号且未绑定
     */
    public boolean isCurrentDeviceAccountAndNotBind() {
        // True only when isCurrentDeviceAccount holds and getBindPassport returns null, that is, a
        // device account with nothing bound.
        return isCurrentDeviceAccount() && getBindPassport() == null;
    }

    private boolean isCurrentDeviceAccountAndHaveBind() {
        return isCurrentDeviceAccount() && getBindPassport() != null;
    }

    private void updateCurrentDeviceBindAccount() {
        // When the check fails, the previous value stays in place, so the field keeps the last
        // bound identifier seen for a device account rather than being cleared.
        if (isCurrentDeviceAccountAndHaveBind())
            currentDeviceBindAccount = getBindPassport();
    }

    private boolean isCurrentDeviceAccount() {
        LoginInfo user = getUserLoginInfo();
        // Requires a user with both a uid and a udid, and that udid must equal
        // AccessHttpService.getUDID(); a missing uid alone is enough to return false.
        return user != null && user.getUid() != null && user.getUdid() != null && user.getUdid().equals(AccessHttpService.getUDID());
    }

    public LoginInfo getUserLoginInfo() {
        return userLoginInfo;
    }

    public void setUserLoginInfo(LoginInfo userLoginInfo) {
        // A null argument is ignored, so this setter cannot clear the stored user.
        if (userLoginInfo != null) {
            this.userLoginInfo = userLoginInfo;
            updateCurrentDeviceBindAccount();
        }
    }

    public boolean isClientShow() {
        return clientShow;
    }

    public void setClientShow(boolean clientShow) {
        this.clientShow = clientShow;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public String getCurrentDeviceBindAccount() {
        return currentDeviceBindAccount;
    }

    public int getShowRealNameAuthAfterLogin() {
        return showRealNameAuthAfterLogin;
    }

    public void setShowRealNameAuthAfterLogin(int showRealNameAuthAfterLogin) {
        this.showRealNameAuthAfterLogin = showRealNameAuthAfterLogin;
    }

    public int getShowUpgradeAccountBeforePay() {
        return showUpgradeAccountBeforePay;
    }

    public void setShowUpgradeAccountBeforePay(int showUpgradeAccountBeforePay) {
        this.showUpgradeAccountBeforePay = showUpgradeAccountBeforePay;
    }

    public int getShowRealNameAuthType() {
        return showRealNameAuthType;
    }

    public void setShowRealNameAuthType(int showRealNameAuthType) {
        this.showRealNameAuthType = showRealNameAuthType;
    }

    public int getShowRealNameAuthBeforePay() {
        return showRealNameAuthBeforePay;
    }

    public void setShowRealNameAuthBeforePay(int showRealNameAuthBeforePay) {
        this.showRealNameAuthBeforePay = showRealNameAuthBeforePay;
        // Any positive value also sets the upgrade flag to 1, e.g. 2 gives
        // showUpgradeAccountBeforePay = 1; zero or negative values leave that flag unchanged.
        if (showRealNameAuthBeforePay > 0) setShowUpgradeAccountBeforePay(1);
    }

    public static boolean isAgreementConfig() {
        return agreementConfig;
    }

    public static void setAgreementConfig(boolean agreementConfig) {
        BELREVEXChannelInfo.agreementConfig = agreementConfig;
    }

    public int getShowOverseaRealAuth() {
        return showOverseaRealAuth;
    }

    public void setShowOverseaRealAuth(int showOverseaRealAuth) {
        this.showOverseaRealAuth = showOverseaRealAuth;
    }

    public String getQq_AppId() {
        return qq_AppId;
    }

    public void setQq_AppId(String qq_AppId) {
        this.qq_AppId = qq_AppId;
    }

    public String getWx_appId() {
        return wx_appId;
    }

    public void setWx_appId(String wx_appId) {
        this.wx_appId = wx_appId;
    }

    public boolean isShowQQArray() {
        return isShowQQArray;
    }

    public void setShowQQArray(boolean showQQArray) {
        isShowQQArray = showQQArray;
    }

    public boolean isShowWeChatArray() {
        return isShowWeChatArray;
    }

    public void setShowWeChatArray(boolean showWeChatArray) {
        isShowWeChatArray = showWeChatArray;
    }

    public String getQq_Channel() {
        return qq_Channel;
    }

    public void setQq_Channel(String qq_Channel) {
        this.qq_Channel = qq_Channel;
    }

    public String getWx_Channel() {
        return wx_Channel;
    }

    public void setWx_Channel(String wx_Channel) {
        this.wx_Channel = wx_Channel;
    }

    public String getBeat() {
        return beat;
    }

    public void setBeat(String beat) {
        this.beat = beat;
    }

    public boolean isShowTapArray() {
        return isShowTapArray;
    }

    public void setShowTapArray(boolean showTapArray) {
        isShowTapArray = showTapArray;
    }

    public String getTap_clientId() {
        return tap_clientId;
    }

    public void setTap_clientId(String tap_clientId) {
        this.tap_clientId = tap_clientId;
    }

    public String getTap_clientToken() {
        return tap_clientToken;
    }

    public void setTap_clientToken(String tap_clientToken) {
        this.tap_clientToken = tap_clientToken;
    }

    public String getTap_Channel() {
        return tap_Channel;
    }

    public void setTap_Channel(String tap_Channel) {
        this.tap_Channel = tap_Channel;
    }

    public void setService(boolean service) {
        this.service = service;
    }
}
