/*
 * Plain bean with a getter and setter for each of its seven fields and no other logic, so any
 * field not set stays null.
 */
package com.belrevex.sdk.model;

/**
 * The identities bound to the logged-in user (server "logininfo" / "loginInfo").
 */
public class LoginInfo {

    /**
     * A boxed Long, so a missing uid stays null rather than becoming 0.
     */
    private Long uid;
    private String udid;
    private String channel;
    private String channelUid;
    private String phone;
    private String account;
    private String email;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
