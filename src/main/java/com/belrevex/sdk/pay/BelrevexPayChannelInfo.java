/*
 * Holds the pay channel settings: a merchant id, an app id, a discount value that starts at 8.5, a
 * landscape flag, and three integer switches for the real-name and guest-upgrade prompts. HLPaySDK
 * builds it from the channel's extend-info JSON and sets landscape from its init argument. The
 * three-argument pay then overwrites the discount and the three switches from its initConfig
 * response before it branches on them.
 */
package com.belrevex.sdk.pay;

public class BelrevexPayChannelInfo {
	private String yeepay_p1_MerId;
	private boolean landscape=false;
	private String ugt_appId;
	/**
	 * This default holds only until initConfig runs, which overwrites it with 0 when the response
	 * lacks the key.
	 */
	private double ugt_discountValue = 8.5;

	/** 1:表示弹出新用户实名认证页 
	 * 0:不弹出实名认证页 */
	private int showRealNameAuthType;
	/**
	 *  0:不显示提示框 1:显示提示框（显示一次） 2:显示提示框（一直显示）
	 */
	private int showRealNameAuthBeforePay;
	/**
	 * 0:不弹出游客升级对话框  1:表示弹出游客升级对话框
	 */
	private int showUpgradeAccountBeforePay;
	
	public boolean isLandscape() {
		return landscape;
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}

	public String getYeepay_p1_MerId() {
		return yeepay_p1_MerId;
	}

	public void setYeepay_p1_MerId(String yeepay_p1_MerId) {
		this.yeepay_p1_MerId = yeepay_p1_MerId;
	}

	public String getUgt_appId() {
		return ugt_appId;
	}

	public void setUgt_appId(String ugt_appId) {
		this.ugt_appId = ugt_appId;
	}

	public double getUgt_discountValue() {
		return ugt_discountValue;
	}

	public void setUgt_discountValue(double ugt_discountValue) {
		this.ugt_discountValue = ugt_discountValue;
	}

	public int getShowRealNameAuthType() {
		return showRealNameAuthType;
	}

	public void setShowRealNameAuthType(int showRealNameAuthType) {
		this.showRealNameAuthType = showRealNameAuthType;
	}

	public int getShowUpgradeAccountBeforePay() {
		return showUpgradeAccountBeforePay;
	}

	public void setShowUpgradeAccountBeforePay(int showUpgradeAccountBeforePay) {
		this.showUpgradeAccountBeforePay = showUpgradeAccountBeforePay;
	}

	public int getShowRealNameAuthBeforePay() {
		return showRealNameAuthBeforePay;
	}

	public void setShowRealNameAuthBeforePay(int showRealNameAuthBeforePay) {
		this.showRealNameAuthBeforePay = showRealNameAuthBeforePay;
	}
	
}
