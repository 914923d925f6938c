// Stand-in for the quaberia ugpay SDK's com.quaberia.ugpay.entity.OrderInfo: the order UgtPay fills
// and hands to PayManage.pay.
package com.quaberia.ugpay.entity;

public class OrderInfo {
    private String app_id;
    private String biz_content;
    private String charset;
    private String memo;
    private int service_type;

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getBiz_content() {
        return biz_content;
    }

    public void setBiz_content(String biz_content) {
        this.biz_content = biz_content;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setService_type(int service_type) {
        this.service_type = service_type;
    }
}
