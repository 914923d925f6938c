/*
 * Plain holder for one recharge record, with string fields for channel, amount, order date, status
 * and status description; the recharge list adapter and TradFragment read these fields. isSuccess
 * derives a flag from status, and getIconResId maps the channel name to a logo.
 */
package com.belrevex.sdk.pay.model;

import com.belrevex.sdk.pay.R;

public class RechargeRecordModel {
	private String channel;
	private String money;
	private String order_date;
	private String status;
	private String status_desc;

	/**
	 * Returns true for every status other than "1", including empty text; status must be set
	 * before calling.
	 */
	public boolean isSuccess(){
		return !status.equals("1");
	}

	/**
	 * Case-insensitive match on the channel string, which must not be null; weixin and weixinh5
	 * share the WeChat logo, and any unrecognised name falls back to the Alipay logo.
	 */
	public int getIconResId(){
		if (channel.equalsIgnoreCase("alipay"))//alipay
			return R.drawable.hl_pay_logo_ali;
		if (channel.equalsIgnoreCase("yeepay"))//yeepay
			return R.drawable.hl_pay_logo_yee;
		if (channel.equalsIgnoreCase("weixin"))//weixin
			return R.drawable.hl_pay_logo_wx;
		if (channel.equalsIgnoreCase("tenpay"))//tenpay
			return R.drawable.hl_pay_logo_ten;
		if (channel.equalsIgnoreCase("yeeyj"))//银行卡快捷
			return R.drawable.hl_pay_logo_yj;
		if (channel.equalsIgnoreCase("baidupay"))//百度钱包
			return R.drawable.hl_pay_logo_bd;
		if (channel.equalsIgnoreCase("jdpay"))//京东支付
			return R.drawable.hl_pay_logo_jd;
		if (channel.equalsIgnoreCase("mo9pay"))//mo9
			return R.drawable.hl_pay_logo_mo9;
		if (channel.equalsIgnoreCase("weixinh5"))//微信h5
			return R.drawable.hl_pay_logo_wx;
		if (channel.equalsIgnoreCase("unionpay"))//中国银联
            return R.drawable.hl_pay_logo_union;
        if (channel.equalsIgnoreCase("ugpay"))//ugt
            return R.drawable.hl_pay_logo_ugt;

        //默认支付宝
        return R.drawable.hl_pay_logo_ali;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus_desc() {
		return status_desc;
	}

	public void setStatus_desc(String status_desc) {
		this.status_desc = status_desc;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getOrder_date() {
		return order_date;
	}

	public void setOrder_date(String order_date) {
		this.order_date = order_date;
	}
}
