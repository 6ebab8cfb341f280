/*
 * Holds the property key names that KwaiSDK looks up in the properties returned by GlobalData. Of
 * these, initSDK reads the app id, tourist-allow and debug keys.
 */
package com.kwai.sdk;

public class KwaiConstant {
    /**
     * 是否开启调试模式
     */
    public static final String PARAM_NAME_DEBUG = "kwai_debug";
    /**
     * 是否允许游客登录
     */
    public static final String PARAM_NAME_TOURIST_ALLOW = "kwai_tourist_allow";

    public static final String PARAM_NAME_APP_ID = "kwai_app_id";


    public static final String PARAM_NAME_PAY_NOTIFY_URL = "kwai_pay_notify_url";

    public static final String PARAM_NAME_PAY_RETURN_URL = "kwai_pay_return_url";

    public static final String PARAM_NAME_PRIVATE_KEY = "kwai_pay_private_key";

    public static final String PARAM_NAME_MERCHANT_ID = "kwai_pay_merchant_id";

}
