/*
 * Defines a fixed set of UI flavours, each bound at class initialisation to one UISwitchEntity
 * holding logo and float-window drawables, two text values, privacy and user agreement addresses,
 * ARGB colours and a visibility flag. UISwitchUtil looks flavours up by name through
 * getEntity(String) and reads the entity's getters to style views. Several constants build their
 * agreement addresses from HLAccountSDK.instance.buildPackageInfo while the enum initialises, so
 * that object must be ready before this enum is first touched. Loading UISwitchUtil also touches
 * this enum, so the same rule applies there.
 */
package com.belrevex.sdk.utils;

import android.view.View;

import com.belrevex.sdk.account.HLAccountSDK;
import com.belrevex.sdk.account.R;

/**
 * Constant names double as the lookup keys for getEntity(String), compared without case, so
 * renaming a constant changes which uiType strings select it.
 */
public enum UISwitchEnum {

    /**
     * Arguments are positional and follow the UISwitchEntity constructor; the colour ints are ARGB
     * with full alpha (0xff prefix), and the last argument is a View visibility constant. belrevex
     * is also the fallback entity and the only one UISwitchUtil rewrites for locales other than
     * zh-CN.
     */
    belrevex(new UISwitchEntity(R.drawable.hl_sdk_screenshot_logo, R.drawable.hl_selector_button_color_hl, new int[]{R.drawable.hl_fw_icon_default,
            R.drawable.hl_fw_icon_left, R.drawable.hl_fw_icon_right}, R.drawable.hl_fw_icon_default, "北辰", "https://www.sdk-portal.example/agreement/privace.html"
            , "https://www.sdk-portal.example/agreement/userprivace.html", 0xff4dc4ff, "北辰", 0xff0e97db, 0xffe94444, 0xfff7fdfe, View.GONE)),

    wanda(new UISwitchEntity(R.drawable.wd_sdk_screenshot_logo, R.drawable.wd_fw_icon_default, new int[]{R.drawable.wd_fw_icon_default, R.drawable.wd_fw_icon_left,
            R.drawable.wd_fw_icon_right}, R.drawable.wd_fw_icon_default, "南风", "https://www.partner-one.example/agreement/privace.html", "https://www.partner-one.example/agreement/userprivace.html",
            0xff1baffe, "", 0xff008cd6, 0xffe94444, 0xff6eaff1, View.VISIBLE)),

    /**
     * Built with a null user agreement address, and UISwitchUtil's isHule check also drops the
     * user link for this flavour, so only the privacy link is shown. The address prefix is read
     * from getAccessOpenApiUrl() once, at enum initialisation, and is not refreshed later.
     */
    huleshikong(new UISwitchEntity(R.drawable.hule_sdk_screenshot_logo, R.drawable.hule_selector_button_color_hl, new int[]{R.drawable.hule_fw_icon_default,
            R.drawable.hule_fw_icon_left, R.drawable.hule_fw_icon_right}, R.drawable.hule_fw_icon_default, "东岳", HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl() + "/hule/privace.html"
            , null, 0xff4dc4ff, "", 0xff0e97db, 0xffe94444, 0xfff7fdfe, View.GONE)),

    cdhy(new UISwitchEntity(R.drawable.cdhy_sdk_screenshot_logo, R.drawable.cdhy_fw_icon_default, new int[]{R.drawable.cdhy_fw_icon_default, R.drawable.cdhy_fw_icon_left,
            R.drawable.cdhy_fw_icon_right}, R.drawable.cdhy_fw_icon_default, "西岭", HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl() + "/cdzy/privace.html", HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl() + "/cdzy/userprivace.html",
            0xff85d3d9, "", 0xff00a4af, 0xffe94444, 0xfff7fdfe, View.GONE)),

    qegame(new UISwitchEntity(R.drawable.qe_sdk_screenshot_logo, R.drawable.qe_fw_icon_default, new int[]{R.drawable.qe_fw_icon_default, R.drawable.qe_fw_icon_left,
            R.drawable.qe_fw_icon_right}, R.drawable.qe_fw_icon_default, "青松", "file:///android_asset/doc/QEPrivacy.html", "file:///android_asset/doc/QEAgreement.html",
            0xfffece4e, "", 0xff892e2e, 0xffe94444, 0xffc49b75, View.VISIBLE)),

    xdgame(new UISwitchEntity(R.drawable.xd_sdk_screenshot_logo, R.drawable.xd_fw_icon_default, new int[]{R.drawable.xd_fw_icon_default, R.drawable.xd_fw_icon_left,
            R.drawable.xd_fw_icon_right}, R.drawable.xd_fw_icon_default, "云帆", "file:///android_asset/doc/XDPrivacy.html", "file:///android_asset/doc/XDAgreement.html",
            0xfffece4e, "", 0xff066bb1, 0xffe94444, 0xffbec8d8, View.VISIBLE)),

    cheeseStar(new UISwitchEntity(R.drawable.cs_sdk_screenshot_logo, R.drawable.cs_fw_icon_default, new int[]{R.drawable.cs_fw_icon_default, R.drawable.cs_fw_icon_left,
            R.drawable.cs_fw_icon_right}, R.drawable.cs_fw_icon_default, "星河", HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl() + "/belrevex/privace.html"
            , HLAccountSDK.instance.buildPackageInfo.getAccessOpenApiUrl() + "/belrevex/userprivace.html", 0xfffcce5f, "", 0xff4ab5f2, 0xffee5b5b, 0xfff7fdfe, View.GONE)),

    gds(new UISwitchEntity(R.drawable.gds_sdk_screenshot_logo, R.drawable.gds_fw_icon_default, new int[]{R.drawable.gds_fw_icon_default, R.drawable.gds_fw_icon_left,
            R.drawable.gds_fw_icon_right}, R.drawable.gds_fw_icon_default, "远山", "http://www.partner-two.example/cn/PrivatePolicy.html", "http://www.partner-two.example/cn/TermsofUse.html",
            0xff4dc4ff, "", 0xff0e97db, 0xffe94444, 0xfff7fdfe, View.GONE)),

    /**
     * Takes the same arguments as wanda but gets a separate UISwitchEntity instance, so a setter
     * called on one entity does not reach the other.
     */
    hudong(new UISwitchEntity(R.drawable.wd_sdk_screenshot_logo, R.drawable.wd_fw_icon_default, new int[]{R.drawable.wd_fw_icon_default, R.drawable.wd_fw_icon_left,
            R.drawable.wd_fw_icon_right}, R.drawable.wd_fw_icon_default, "南风", "https://www.partner-one.example/agreement/privace.html", "https://www.partner-one.example/agreement/userprivace.html",
            0xff1baffe, "", 0xff008cd6, 0xffe94444, 0xff6eaff1, View.VISIBLE)),


    /**
     * shuoxi, zxmf and alsc reuse the hule drawables. Because isHule matches only the name
     * huleshikong, these three still get both agreement links.
     */
    shuoxi(new UISwitchEntity(R.drawable.hule_sdk_screenshot_logo, R.drawable.hule_selector_button_color_hl, new int[]{R.drawable.hule_fw_icon_default,
            R.drawable.hule_fw_icon_left, R.drawable.hule_fw_icon_right}, R.drawable.hule_fw_icon_default, "晨曦", "http://partner-three.example/privacy.html"
            , "http://partner-three.example/agreement.html", 0xff4dc4ff, "", 0xff0e97db, 0xffe94444, 0xfff7fdfe, View.GONE)),

    zxmf(new UISwitchEntity(R.drawable.hule_sdk_screenshot_logo, R.drawable.hule_selector_button_color_hl, new int[]{R.drawable.hule_fw_icon_default,
            R.drawable.hule_fw_icon_left, R.drawable.hule_fw_icon_right}, R.drawable.hule_fw_icon_default, "明月", "http://partner-four.example/privacy.html"
            , "http://partner-four.example/server.html", 0xff4dc4ff, "", 0xff0e97db, 0xffe94444, 0xfff7fdfe, View.GONE)),

    alsc(new UISwitchEntity(R.drawable.hule_sdk_screenshot_logo, R.drawable.hule_selector_button_color_hl, new int[]{R.drawable.hule_fw_icon_default,
            R.drawable.hule_fw_icon_left, R.drawable.hule_fw_icon_right}, R.drawable.hule_fw_icon_default, "清泉", "http://partner-five.example/privacy.html"
            , "http://partner-five.example/server.html", 0xff4dc4ff, "", 0xff0e97db, 0xffe94444, 0xfff7fdfe, View.GONE)),
    ;

    /**
     * Each entity is a single shared mutable object. UISwitchUtil rewrites the belrevex entity in
     * place for non-Chinese locales, and every caller sees that change.
     */
    private UISwitchEntity entity;

    /**
     * Runs once per constant while the enum initialises, so each constant holds exactly one entity
     * for the life of the process.
     */
    private UISwitchEnum(UISwitchEntity entity) {
        this.entity = entity;
    }

    /**
     * Hands out the stored reference directly; UISwitchUtil's static block relies on this to edit
     * belrevex in place.
     */
    public UISwitchEntity getEntity() {
        return entity;
    }

    /**
     * Returns the entity whose constant name equals uiType, ignoring case. A null, empty or
     * unknown uiType never throws. It falls back to belrevex, so callers always get a non-null
     * entity.
     */
    public static UISwitchEntity getEntity(String uiType) {
        // values() walks the constants in declaration order. Names are unique, so at most one can
        // match; for example, "CDHY" returns the cdhy entity.
        for (UISwitchEnum uiSwitchEnum : UISwitchEnum.values()) {
            // equalsIgnoreCase returns false for a null argument, which is how a null uiType
            // reaches the fallback instead of throwing.
            if (uiSwitchEnum.name().equalsIgnoreCase(uiType)) {
                return uiSwitchEnum.entity;
            }
        }
        return UISwitchEnum.belrevex.entity;
    }

}
