/*
 * Generic reply envelope: success is a primitive boolean that starts false, so a reply without
 * that key reads as failure, while code, desc and value stay null.
 */
package com.belrevex.open.fastaccess.channel;

import com.alibaba.fastjson.JSON;

/**
 * The server's reply envelope {success, code, desc, value}.
 */
public class ReturnValue<T> {
    private boolean success;
    private String code;
    private String desc;
    private T value;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Serialised by fastjson through the getters; a null value is left out.
        return JSON.toJSONString(this);
    }
}
