/*
 * Holds the branding and appearance values for one UI variant: logo and avatar resource ids, the
 * brand name, two agreement addresses, button colors and text, a background color and an int
 * display flag. Every value is set through the constructor. Afterwards only the logo id, brand
 * name, the two agreement addresses and the head button text can be changed. The colors, avatar
 * ids, float-window ids and showTv stay as constructed.
 */
package com.belrevex.sdk.utils;

public class UISwitchEntity {
    /**
     * 在登录页分配到的 logo 标识
     */
    private int titleLogoResId;
    /**
     * 在个人信息页分配到的默认头像标识
     */
    private int defaultIconResId;
    /**
     * 在悬浮球分配到的默认头像标识列表
     */
    private int[] floatWindowResIds;
    /**
     * 在悬浮球分配到的默认头像标识
     */
    private int floatWindowDefaultResId;

    /**
     * 在各种界面中展示出的品牌名
     */
    private String companyName;

    /**
     * 隐私协议地址
     */
    private String privacyAgreementUrl;
    /**
     * 用户协议地址
     */
    private String userAgreementUrl;
    /**
     * 头部按钮的 背景色
     */
    private int headBtnColor;

    /**
     * 头部按钮的 标题文字
     */
    private String headBtnText;

    /**
     * 底部按钮的 背景色
     */
    private int tailBtnColor;

    /**
     * 注销按钮的背景色
     */
    private int logoutBtnColor;

    /**
     * 登录页底部内容区域背景色,默认边缘线条色,输入框正常状态背景色
     */
    private int bottomBgColor;
    /**
     * 标准登录方式是否展示
     */
    private int showTv;

    /**
     * Arguments are stored in the same order as the parameters, so callers must keep the several
     * int color and resource-id parameters in the right order; swapping any two still compiles.
     */
    public UISwitchEntity(int titleLogoResId, int defaultIconResId, int[] floatWindowResIds, int floatWindowDefaultResId, String companyName, String privacyAgreementUrl, String userAgreementUrl, int headBtnColor, String headBtnText, int tailBtnColor, int logoutBtnColor, int bottomBgColor, int showTv) {
        this.titleLogoResId = titleLogoResId;
        this.defaultIconResId = defaultIconResId;
        this.floatWindowResIds = floatWindowResIds;
        this.floatWindowDefaultResId = floatWindowDefaultResId;
        this.companyName = companyName;
        this.privacyAgreementUrl = privacyAgreementUrl;
        this.userAgreementUrl = userAgreementUrl;
        this.headBtnColor = headBtnColor;
        this.headBtnText = headBtnText;
        this.tailBtnColor = tailBtnColor;
        this.logoutBtnColor = logoutBtnColor;
        this.bottomBgColor = bottomBgColor;
        this.showTv = showTv;
    }

    public int getTitleLogoResId() {
        return titleLogoResId;
    }

    public int getDefaultIconResId() {
        return defaultIconResId;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements show up in this
     * entity.
     */
    public int[] getFloatWindowResIds() {
        return floatWindowResIds;
    }

    public int getFloatWindowDefaultResId() {
        return floatWindowDefaultResId;
    }

    /**
     * Used by SaveAccountInfoUtil and SaveRecoveryCodeUtil through UISwitchUtil when building the
     * description shown before the game name.
     */
    public String getCompanyName() {
        return companyName;
    }

    public String getPrivacyAgreementUrl() {
        return privacyAgreementUrl;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    public int getHeadBtnColor() {
        return headBtnColor;
    }

    public String getHeadBtnText() {
        return headBtnText;
    }

    public int getTailBtnColor() {
        return tailBtnColor;
    }

    public int getLogoutBtnColor() {
        return logoutBtnColor;
    }

    public int getBottomBgColor() {
        return bottomBgColor;
    }

    /**
     * Returned as a raw int; this class gives no meaning to particular values.
     */
    public int getShowTv() {
        return showTv;
    }

    /**
     * No matching setters exist for the other resource ids or colors, so changing those requires a
     * new entity.
     */
    public void setTitleLogoResId(int titleLogoResId) {
        this.titleLogoResId = titleLogoResId;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setPrivacyAgreementUrl(String privacyAgreementUrl) {
        this.privacyAgreementUrl = privacyAgreementUrl;
    }

    public void setUserAgreementUrl(String userAgreementUrl) {
        this.userAgreementUrl = userAgreementUrl;
    }

    public void setHeadBtnText(String headBtnText) {
        this.headBtnText = headBtnText;
    }
}
