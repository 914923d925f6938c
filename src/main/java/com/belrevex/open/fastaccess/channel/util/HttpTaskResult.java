/*
 * Holder pairing an HttpTask status code with its message, using AsyncHttpResponse's codes.
 */
package com.belrevex.open.fastaccess.channel.util;

public class HttpTaskResult {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
