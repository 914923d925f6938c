/*
 * Integer login-type codes saved with each account, plus predicates that group them for login,
 * real-name and binding decisions.
 */
package com.belrevex.sdk.utils;

/**
 *
 * 登录类型常量定义<br>
 * 0:走呼啦登录或者本地免登陆<br>
 * 1:qq登录<br>
 * 2:微信登录<br>
 *
 * -2 游客登录<br>
 * -3 测试登录回归<br>
 */
public class LoginTypeConstants {

    /** 呼啦登录 */
    public final static int belrevex = 0;

    /** qq联合登录 */
    public final static int qq = 1;

    /** 微信联合登录 */
    public final static int wx = 2;

    /** 测试登录回归 */
    public final static int recoveryCodeLogin = -3;

    /** 手机登录 */
    public final static int phoneNumber = 3;

    /** taptap登录 */
    public final static int tap = 4;

    /** 呼啦游客登录 */
    public final static int tryLogin = -2;

    // 发给手机号的个数
    public final static int SMS_TO_PHONE_COUNT = 200;

    /**
     * 默认登录类型
     * */
    public static final int defaultType = -1;
    /**
     * 呼啦登录/游客登录
     * @param lt
     * @return
     */
    public static boolean isBelrevexLogin(int lt){
        // The default type -1 belongs to none of these groups, so every predicate here returns
        // false for it.
        return lt == belrevex || lt == tryLogin || lt == recoveryCodeLogin;
    }

    /**
     * 呼啦联合登录
     * @param lt
     * @return
     */
    public static boolean isBelrevexLoginQw(int lt){
        return lt == qq || lt == tap || lt == wx || lt == phoneNumber;
    }

    /**
    * 联合登录和默认类型需要呼啦实名制校验
    * */
    public static boolean isBelrevexRealNameAlter(int lt){
        // Equals isBelrevexLoginQw plus type 0; guest -2, recovery -3 and default -1 are excluded.
        return  lt == qq || lt == tap || lt == wx || lt == phoneNumber|| lt == belrevex;
    }

    public static boolean isNeedBind(int lt){
        // Guest and recovery logins are the only types counted as needing an account bound.
        return lt == tryLogin || lt == recoveryCodeLogin;
    }
}
