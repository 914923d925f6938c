// Stand-in for the UnionPay SDK's com.unionpay.UPSEInfoResp: the error text com.unionpay.b.c reports on a timeout.
package com.unionpay;

public class UPSEInfoResp {
    public static final String ERROR_TIMEOUT = "timeout";
}
