/*
 * Process-wide static settings read elsewhere: the API base address, the platform line separator
 * and several mode flags.
 */
package com.elralor.config;

public class AppConfig {
    // API基础地址
    public static String serverUrl = "https://o2o.merchant-gateway.example/Mobile/mobile";

    public static final String lineSeparator = System.getProperty("line.separator");

    public static boolean isDebugMode = false;

    // 当serverUrl为正式支付地址时置为true
    public static boolean isPaymentServer = false;

    public static boolean isLoggingEnabled = false;

    public static boolean isTestMode = false;

    static {
        // Runs once at class load, after the field initializers above, so it compares serverUrl's
        // initial value case-insensitively; reassigning serverUrl later leaves isPaymentServer as
        // it was.
        if("https://payment.merchant-gateway.example/Mobile/mobile".equalsIgnoreCase(serverUrl)) {
            isPaymentServer = true;
        }
    }

}
