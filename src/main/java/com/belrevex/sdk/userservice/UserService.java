/*
 * Starts an in-app customer-service chat through an external chat SDK that is reached only by
 * reflection, so this class has no compile-time reference to it. startService always runs init
 * first. init sets the SDK's API host and initialises it with an app key; startService then builds
 * the SDK's information object with the same key and asks the SDK to open the chat screen. Each
 * reflective step sits inside a try block, so a missing class or method is logged as an error
 * rather than thrown to the caller.
 */
package com.belrevex.sdk.userservice;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.util.LogUtil;

import java.lang.reflect.Method;

/**
 * Process-wide singleton with no fields of its own; all state lives inside the reflected SDK.
 */
public class UserService {
    /**
     * 单例类实例
     */
    public static UserService instance;

    /**
     * 单例方式获取
     *
     * @return 单例对象
     */
    public static UserService getInstance() {
        // Lazily creates the instance on first use and returns that same object on every later
        // call.
        if (instance == null) {
            instance = new UserService();
        }

        return instance;
    }

    public void init(Context context) {
        try {
            LogUtil.d("ZHICHI service init start...");

            try {
                // 智齿内部初始化, 反射调用
                Class<?> baseUrlClass = Class.forName("com.sobot.chat.api.apiUtils.SobotBaseUrl");
                Method setHost = baseUrlClass.getMethod("setApi_Host", String.class);
                // The class is instantiated here only so that invoke has a receiver object to call
                // the setter on.
                setHost.invoke(baseUrlClass.newInstance(), "https://www.soboten.com");

                Class<?> apiClass = Class.forName("com.sobot.chat.ZCSobotApi");
                Method initSdk = apiClass.getMethod("initSobotSDK", new Class[]{Context.class, String.class, String.class});
                // Takes the context plus two string arguments; the second string is passed as
                // empty text.
                initSdk.invoke(apiClass.newInstance(), new Object[]{context, "YOUR_SOBOT_APP_KEY", ""});
            } catch (Exception e) {
                LogUtil.e("account startService exception:" + e.getMessage());
            }

            LogUtil.d("ZHICHI service init end...");
        } catch (Exception e) {
            LogUtil.e("zhichiService init exception:" + e.getMessage());
        }
    }

    /**
     * 开启客服服务
     *
     * @param context current Context
     */
    public void startService(Context context) {

        // Initialisation is repeated on every start, so startService can be called without a
        // separate init call beforehand.
        init(context);

        try {
            LogUtil.d("start open ZHICHI service...");

            // 智齿开启服务, 反射调用
            // information 对象获取
            Class<?> informationClass = Class.forName("com.sobot.chat.api.model.Information");
            Method setAppKey = informationClass.getMethod("setApp_key", String.class);
            // The information object is created empty and only its app key is filled in before it
            // is handed to the SDK.
            Object information = informationClass.newInstance();
            setAppKey.invoke(information, new Object[]{"YOUR_SOBOT_APP_KEY"});

            // 启动智齿
            Class<?> apiClass = Class.forName("com.sobot.chat.ZCSobotApi");
            // The lookup uses the reflected information class as the second parameter type, so it
            // matches only the overload that takes that exact type.
            Method openChat = apiClass.getMethod("openZCChat", new Class[]{Context.class, informationClass});
            openChat.invoke(apiClass.newInstance(), new Object[]{context, information});

            LogUtil.d("open ZHICHI service end");
        } catch (Exception e) {
            LogUtil.e("zhichiService start Service exception:" + e.getMessage());
        }

    }
}
