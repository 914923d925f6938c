/*
 * Mutable bean for one pay request; the extend map is created on first use, so a request with no
 * extras keeps it null and getExtend then returns null.
 */
package com.belrevex.open.fastaccess.channel;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

/**
 * One purchase: item, amount (in fen), count, the game's callback info and extra values.
 */
public class PayParams {
    private String itemId;
    private String itemName;
    /**
     * Integer, so an unset amount is null rather than 0.
     */
    private Integer amount;
    private Integer count;
    private String callbackInfo;
    private Map<String, String> extend;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    public Map<String, String> getExtend() {
        return extend;
    }

    public void setExtend(Map<String, String> extend) {
        this.extend = extend;
    }

    /**
     * Creates the map on first use; putting a key again replaces its earlier value.
     */
    public void addExtendParam(String key, String value) {
        if (extend == null) {
            extend = new HashMap<String, String>();
        }
        extend.put(key, value);
    }

    /**
     * Returns null both when no extra was ever added and when the key is absent, so a caller can't
     * tell those apart.
     */
    public String getExtendParam(String key) {
        return extend == null ? null : extend.get(key);
    }

    @Override
    public String toString() {
        // fastjson serialises through the getters and leaves null fields out by default, so an
        // amount of 600 alone gives PayParams{"amount":600}.
        return "PayParams" + JSON.toJSONString(this);
    }
}
