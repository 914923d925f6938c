/*
 * Holds the string keys used for login data and the integer codes for real-name verification,
 * adulthood, identity type and phone-binding payment limits. Most Integer codes are defined as
 * aliases of earlier ones, so only the values -1, 0, 1 and 2 occur, each shared by several
 * meanings.
 */
package com.belrevex.sdk.channel;

public class Constants {
	// 登录分配的实名认证类型
	public static final String OPEN_REAL_NAME_TYPE = "openRealNameType";

	// 登录分配的绑定手机后无法使用支付
	public static final String OPEN_BIND_PHONE_TYPE = "bindPhoneType";

	public static final String SERVICE_TIME = "stm";

	// 登录分配的游客试玩的key
	public static final String TRYLOGIN_FIRST_TYPE = "tryloginfirst";

	// 登录分配的游客试玩的key
	public static final String TRYLOGIN_NOFIRST_TYPE = "tryloginnofirst";

	public static final String OPEN_REAL_NAME_DATA = "openRealNameData";

	/** 实名认证更新参数 0更新用户信息 1发起实名信认证 2发送在线时长 3绑定实名认证*/
	public static final int REAL_NAME_LOGIN_UPDATE = 0;
	public static final int REAL_NAME_LOGIN_CHECK = 1;
	public static final int REAL_NAME_LOGIN_HOUR = 2;
	public static final int REAL_NAME_LOGIN_BIND = 3;

	/* 未实名认证 */
	public final static Integer REAL_NAME_NON = 0;
	/* 已实名认证 */
	public final static Integer REAL_NAME_ALREADY = 1;
	/* 非成年的青少年 */
	public final static Integer ADULT_ADOLESCENT = REAL_NAME_NON;
	/* 成年 */
	public final static Integer ADULT_ALREADY = REAL_NAME_ALREADY;
	/* 实名认证通过 */
	public final static Integer AUTHENTICATION_PASS = ADULT_ALREADY;
	/* 认证失败，姓名身份证不匹配，请重新尝试 */
	public final static Integer AUTHENTICATION_FAILED = 2;
	/* 实名认证信息不符合规范 */
	public final static Integer AUTHENTICATION_FORMAT_ERR = -1;

	/* 身份认证类型：0-大陆，1-国外 */
	public final static Integer IDENTITY_TYPE_OVERSEA = AUTHENTICATION_PASS;
	/**
	 * Resolves through ADULT_ADOLESCENT to REAL_NAME_NON, so it is 0, while IDENTITY_TYPE_OVERSEA
	 * reaches 1 through AUTHENTICATION_PASS.
	 */
	public final static Integer IDENTITY_TYPE_CHINA = ADULT_ADOLESCENT;

	/* 登录绑定手机后无法支付：0-不限制，1-限制 */
	public final static Integer BIND_PHONE_NO_CLOSE = IDENTITY_TYPE_CHINA;
	/**
	 * Follows the identity-type aliases: BIND_PHONE_CAN_CLOSE is 1 and BIND_PHONE_NO_CLOSE is 0.
	 */
	public final static Integer BIND_PHONE_CAN_CLOSE = IDENTITY_TYPE_OVERSEA;

}
