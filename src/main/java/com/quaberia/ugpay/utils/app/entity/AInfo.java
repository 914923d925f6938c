/*
 * Holds a set of values that serialize to JSON through toString and to an AES hex string through
 * toAESString. The apk and cpk setters encrypt the value with the given key before storing it, so
 * their getters return hex ciphertext, or null when AesUtils.encrypt rejects the input; other
 * fields are stored as given.
 */
package com.quaberia.ugpay.utils.app.entity;

import com.quaberia.ugpay.utils.json.JsonUtils;
import com.quaberia.ugpay.utils.crypto.AesUtils;

public class AInfo {
    private String pk;

    private String cpk;

    private String apk;

    /**
     * Defaults to the creation time in milliseconds unless setR overrides it.
     */
    private Long r = System.currentTimeMillis();

    private int c;

    private String v;

    private String l;

    public String getApk() {
        return apk;
    }

    public int getC() {
        return c;
    }

    public String getCpk() {
        return cpk;
    }

    public String getL() {
        return l;
    }

    public String getPk() {
        return pk;
    }

    public Long getR() {
        return r;
    }

    public String getV() {
        return v;
    }

    public void setApk(String apk, String key) {

        this.apk = AesUtils.encrypt(apk, key);
    }

    public void setC(int c) {
        this.c = c;
    }

    public void setCpk(String cpk, String key) {
        this.cpk = AesUtils.encrypt(cpk, key);
    }

    public void setL(String l) {
        this.l = l;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public void setR(Long r) {
        this.r = r;
    }

    public void setV(String v) {
        this.v = v;
    }

    public String toAESString(String aesKey) {

        // Encrypts the whole JSON, including the already encrypted apk and cpk; a key that is not
        // 16 characters yields null.
        return AesUtils.encrypt(this.toString(), aesKey);
    }

    @Override
    public String toString() {

        return JsonUtils.toJson(this);
    }

}
