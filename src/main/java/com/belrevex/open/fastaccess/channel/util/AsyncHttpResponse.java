package com.belrevex.open.fastaccess.channel.util;

/**
 * Result of an HttpTask. status: 1 ok, 2 connect failed, 3 read timeout, 4 other error,
 * 5 host illegal; msg is the response body on 1, else the error text.
 */
public interface AsyncHttpResponse {
    /**
     * status and msg follow the codes above; check status before using msg as a body.
     */
    void getMsg(int status, String msg);
}
