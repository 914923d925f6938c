/*
 * Mutable bean for a login result; EquipmentDataSender reads uid from the shared instance in
 * AbstractChannelInterfaceImpl to tag each report with the user id.
 */
package com.belrevex.open.fastaccess.channel;

import java.util.Map;

/**
 * The logged-in user, as the server's login replies give it in "value".
 */
public class UserLoginResponse {
    /**
     * Long wrapper, so a reply without uid leaves null, and EquipmentDataSender then puts that
     * null under "userid".
     */
    private Long uid;
    private String accessToken;
    private String channel;
    private String channelUid;
    private String nickName;
    private Map<String, Object> extendInfo;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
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

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Map<String, Object> getExtendInfo() {
        return extendInfo;
    }

    /** Raw Map: callers also pass a Map<String, String>. */
    public void setExtendInfo(Map extendInfo) {
        // Unchecked assignment: values of any type are stored as they are, typed only by the
        // Map<String, Object> field.
        this.extendInfo = extendInfo;
    }
}
