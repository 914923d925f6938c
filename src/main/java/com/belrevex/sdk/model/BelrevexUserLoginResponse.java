/*
 * Extends the login response with binding and real-name checks read from its extend info map, and
 * the binding checks parse the map's "logininfo" JSON string on each call. Real-name data is
 * cached lazily: isRealNameAuth copies identityCard, age, adult and identityCardType from the map
 * into fields. isAdult and isAuthentication call it first when no identity card is cached, so they
 * work even before real-name status was asked for.
 */
package com.belrevex.sdk.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.sdk.channel.Constants;

import java.util.HashMap;
import java.util.Map;

public class BelrevexUserLoginResponse extends UserLoginResponse {

    private String identityCard;
    private Integer adult;
    private Integer age;
    private Integer identityCardType;

    public boolean isBindPhone() {
        return isBind("phone");
    }

    public boolean isBindEmail() {
        return isBind("email");
    }

    public boolean isBindAccount() {
        return isBind("account");
    }

    /**
     * Returns false when the map or its "logininfo" entry is missing; otherwise the key counts as
     * bound only if its JSON value is a non-empty string.
     */
    private boolean isBind(String key) {
        Map<String, Object> map = getExtendInfo();
        if (map == null) return false;
        String string = (String) map.get("logininfo");
        if (string == null) return false;
        JSONObject jsonObject = JSON.parseObject(string);
        String ret = jsonObject.getString(key);
        return !TextUtils.isEmpty(ret);
    }

    public String getIdentityCard() {
        if (Constants.IDENTITY_TYPE_OVERSEA.equals(identityCardType)) {
            return "海外用户";
        }
        // Masks the middle by keeping the first 3 and last 4 characters, e.g. "ABCDEFGHIJ" becomes
        // "ABC****GHIJ"; null values and values of length 4 or less are returned unchanged.
        if (identityCard != null && identityCard.length() > 4) {
            String fst = identityCard.substring(0, 3);
            String lst = identityCard.substring(identityCard.length() - 4);
            return fst + "****" + lst;
        }
        return identityCard;
    }

    public boolean isRealNameAuth() {
        Map<String, Object> map = getExtendInfo();
        if (map == null) return false;
        String realName = (String) map.get("realName");
        // The map's card only fills an empty field, so a value from setIdentityCard or
        // onRealNameAuthSuccess is kept; numeric entries are copied only when they are Integer
        // instances.
        if (identityCard == null) identityCard = (String) map.get("identityCard");
        Object age = map.get("age");
        if (age instanceof Integer) this.age = (Integer) age;
        Object adult = map.get("adult");
        if (adult instanceof Integer) this.adult = (Integer) adult;
        Object identityCardType = map.get("identityCardType");
        if (identityCardType instanceof Integer) this.identityCardType = (Integer) identityCardType;

        return !Strings.isNullOrEmpty(realName) && !Strings.isNullOrEmpty(identityCard);
    }

    public boolean isAdult() {
        if (Strings.isNullOrEmpty(identityCard)) {
            isRealNameAuth();
        }
        // Only a stored adult value of exactly 1 counts as adult; null or any other number gives
        // false.
        return adult != null && adult == 1;
    }

    public boolean isAuthentication() {
        if (Strings.isNullOrEmpty(identityCard)) {
            isRealNameAuth();
        }
        return adult != null;
    }

    public void onRealNameAuthSuccess(String realName, String identityCard) {
        Map<String, Object> map = getExtendInfo();
        // Creates and attaches a map when none exists, so the name and card are saved where
        // isRealNameAuth reads them.
        if (map == null) {
            map = new HashMap<>();
            this.setExtendInfo(map);
        }
        map.put("realName", realName);
        map.put("identityCard", identityCard);
        this.identityCard = identityCard;
    }

    public void setAdultInfo(int adult, int age, int identityCardType) {
        this.adult = adult;
        this.age = age;
        this.identityCardType = identityCardType;
    }

    /**
     * @return 身份证类型，未设置时为中国身份证类型
     */
    public int getIdentityCardType() {
        return identityCardType == null ? Constants.IDENTITY_TYPE_CHINA : identityCardType;
    }

    public void setIdentityCard(String number) {
        this.identityCard = number;
    }
}
