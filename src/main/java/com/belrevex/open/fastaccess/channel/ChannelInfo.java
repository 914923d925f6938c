/*
 * Holds two kinds of state: bean fields filled per instance from the config's channel object, and
 * public mutable statics shared by the whole process. The statics start empty (null, false, 0 or
 * empty maps) until something assigns them. EquipmentDataSender reads HL_BI_SWITCH, BI_GAME_ID,
 * BI_CLIENTID, BI_MAP and BI_EXTRA at each send and copies both maps before use. getBiUrl ties
 * this class to the BuildPackageInfo held in AbstractChannelInterfaceImpl.
 */
package com.belrevex.open.fastaccess.channel;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The channel part of channel_config.json ("channelInfo"), plus the BI and switch values that the
 * init config sets at run time (statics).
 */
public class ChannelInfo {

    public static String BI_CLIENTID;
    public static String BI_IP;
    public static String BI_GAME_ID;
    public static String BI_DATE;
    public static String BI_SNID;
    /**
     * Plain HashMaps with no locking; EquipmentDataSender copies both on the calling thread before
     * it hands the report to its worker.
     */
    public static Map<String, String> BI_MAP = new HashMap<String, String>();
    public static Map<String, String> BI_EXTRA = new HashMap<String, String>();
    public static JSONObject BI_COLLECTION;
    /**
     * Starts false, so EquipmentDataSender drops every event until this is set to true.
     */
    public static boolean HL_BI_SWITCH;
    public static boolean HL_REYUN_SWITCH;
    public static boolean HL_BEAT_SWITCH;
    public static String HL_BEAT_PATH;
    public static long HL_BEAT_TIME;

    private Integer id;
    private Integer productId;
    private String channel;
    private String channelName;
    private String biChannel;
    private String biGameId;
    /** JSON text with the channel's settings (privacyAgreement, SDK ids, ...). */
    private String extendInfo;
    private String initParams;

    /**
     * BI address of a metric: biUrl of channel_config.json + "/" + metric.
     */
    public static String getBiUrl(String metric) {
        // The shared BuildPackageInfo must already be set, or this throws NullPointerException;
        // for example a biUrl of "base" and the metric "equipment" give "base/equipment".
        return AbstractChannelInterfaceImpl.buildPackageInfo.getBiUrl() + "/" + metric;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getBiChannel() {
        return biChannel;
    }

    public void setBiChannel(String biChannel) {
        this.biChannel = biChannel;
    }

    public String getBiGameId() {
        return biGameId;
    }

    public void setBiGameId(String biGameId) {
        this.biGameId = biGameId;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public String getInitParams() {
        return initParams;
    }

    public void setInitParams(String initParams) {
        this.initParams = initParams;
    }
}
