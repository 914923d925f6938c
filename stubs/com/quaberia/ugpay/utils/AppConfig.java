// Stand-in for the quaberia ugpay SDK's com.quaberia.ugpay.utils.AppConfig: DEBUG switches its utils' logging.
package com.quaberia.ugpay.utils;

public class AppConfig {
    public static boolean DEBUG = false;
}
