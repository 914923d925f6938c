/*
 * Mutable bean for the package-wide settings: service base URLs, product and snid ids, agreement
 * page URLs, statistic parameters, a debug flag, a raw JSON block and the nested ChannelInfo. Each
 * field is a nullable wrapper or reference with a bare getter and setter, so fastjson can fill it
 * by property name, and any key missing from the JSON leaves null. A shared instance is read
 * statically through AbstractChannelInterfaceImpl.buildPackageInfo by ChannelInfo.getBiUrl and by
 * EquipmentDataSender, which sends nothing when that instance or its biUrl is null or empty.
 */
package com.belrevex.open.fastaccess.channel;

import com.alibaba.fastjson.JSONObject;

/**
 * assets/channel_config.json, read with fastjson.
 */
public class BuildPackageInfo {

    /** Access API base, e.g. http://127.0.0.1:18080/access ("/login/xxx.hl" is appended). */
    private String accessOpenApiUrl;
    /** Charge API base ("/xxx.hl" is appended). */
    private String chargeOpenApiUrl;
    /** BI base; see ChannelInfo.getBiUrl. */
    private String biUrl;
    /**
     * EquipmentDataSender sends this as the BI gameid when ChannelInfo.BI_GAME_ID is null or
     * empty.
     */
    private Integer productId;
    /**
     * Sent as the BI snid; EquipmentDataSender sends "200" instead when this is null or 0, and
     * "37" for 37.
     */
    private Integer snid;
    private String privacyAgreementUrl;
    private String userPrivaceAgreementUrl;
    private String statisticParas;
    /**
     * Boolean wrapper, so an absent key stays null rather than false, and unboxing it to boolean
     * would then throw NullPointerException.
     */
    private Boolean buglyDebug;
    /**
     * Kept as an untyped fastjson JSONObject, so its keys are not checked when the config is read.
     */
    private JSONObject tripartitleAccount;
    private ChannelInfo channelInfo;
    /** Set from the init config's "channelName.CN". */
    private String channelName;

    public String getAccessOpenApiUrl() {
        return accessOpenApiUrl;
    }

    public void setAccessOpenApiUrl(String accessOpenApiUrl) {
        this.accessOpenApiUrl = accessOpenApiUrl;
    }

    public String getChargeOpenApiUrl() {
        return chargeOpenApiUrl;
    }

    public void setChargeOpenApiUrl(String chargeOpenApiUrl) {
        this.chargeOpenApiUrl = chargeOpenApiUrl;
    }

    public String getBiUrl() {
        return biUrl;
    }

    public void setBiUrl(String biUrl) {
        this.biUrl = biUrl;
    }

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public Integer getSnid() {
        return snid;
    }

    public void setSnid(Integer snid) {
        this.snid = snid;
    }

    public String getPrivacyAgreementUrl() {
        return privacyAgreementUrl;
    }

    public void setPrivacyAgreementUrl(String privacyAgreementUrl) {
        this.privacyAgreementUrl = privacyAgreementUrl;
    }

    public String getUserPrivaceAgreementUrl() {
        return userPrivaceAgreementUrl;
    }

    public void setUserPrivaceAgreementUrl(String userPrivaceAgreementUrl) {
        this.userPrivaceAgreementUrl = userPrivaceAgreementUrl;
    }

    public String getStatisticParas() {
        return statisticParas;
    }

    public void setStatisticParas(String statisticParas) {
        this.statisticParas = statisticParas;
    }

    public Boolean getBuglyDebug() {
        return buglyDebug;
    }

    public void setBuglyDebug(Boolean buglyDebug) {
        this.buglyDebug = buglyDebug;
    }

    public JSONObject getTripartitleAccount() {
        return tripartitleAccount;
    }

    public void setTripartitleAccount(JSONObject tripartitleAccount) {
        this.tripartitleAccount = tripartitleAccount;
    }

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(ChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
}
