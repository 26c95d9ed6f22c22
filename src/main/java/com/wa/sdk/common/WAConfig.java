/*
 * Central constants for the SDK: preference file names and keys, relative server paths for
 * products, orders, payment pages and payment callbacks, and a few numeric settings. Being
 * compile-time constants, they are inlined into callers, so changing one requires recompiling
 * every module that reads it.
 */
package com.wa.sdk.common;

public final class WAConfig {

    /**
     * The private constructor keeps this constant holder from being instantiated.
     */
    private WAConfig() {

    }

    public static final int PREVENT_MULTIPLE_TAP_TIME = 1000;

    public static final String FB_OPEN_GRAPH_CREATE_OBJECT_KEY = "fbsdk:create_object";

    /**
     * The SHARE_PRE values name separate storage groups for config, pay config and login config,
     * while the SP_KEY values that follow are individual entry keys.
     */
    public static final String SHARE_PRE_CONFIG = "wa_sdk_config";

    public static final String SHARE_PRE_PAY_CONFIG = "wa_sdk_pay_config";

    public static final String SHARE_PRE_LOGIN_CONFIG = "wa_sdk_login_config";

    public static final String SP_KEY_ENABLE_PATCH = "wa_sdk_enable_patch";

    public static final String SP_KEY_PATCH_VERSION = "wa_sdk_patch_version";

    public static final String SP_KEY_PATCH_ID = "wa_sdk_patch_id";

    public static final String SP_KEY_ENABLE_EXTEND = "wa_sdk_enable_extend";

    public static final String SP_KEY_SHOW_GUARD = "wa_sdk_extend_show_guard";

    /**
     * Login keys come in two sets: the WA account (token, user id, name) and the external platform
     * (token, user id, platform).
     */
    public static final String SP_KEY_LOGIN_WA_TOKEN = "wa_sdk_login_wa_token";

    public static final String SP_KEY_LOGIN_WA_USER_ID = "wa_sdk_login_wa_sdk_user_id";

    public static final String SP_KEY_LOGIN_WA_USER_NAME = "wa_sdk_login_wa_sdk_user_name";

    public static final String SP_KEY_LOGIN_PLATFORM_TOKEN = "wa_sdk_login_platform_token";

    public static final String SP_KEY_LOGIN_PLATFORM_USER_ID = "wa_sdk_login_platform_user_id";

    public static final String SP_KEY_LOGIN_PLATFORM = "wa_sdk_login_platform";

    public static final String SP_KEY_CLIENT_ID = "wa_sdk_client_id";

    public static final String SP_KEY_CHANNEL_ID = "wa_sdk_channel_id";

    public static final String SP_KEY_FB_APP_TOKEN = "wa_sdk_fb_app_token";

    public static final String SP_KEY_FB_SECRET_KEY = "wa_sdk_fb_secret_key";

    public static final String SP_KEY_PAY_ORDER_TIME = "wa_sdk_pay_order_time";

    public static final String SP_KEY_PAY_REORDER_DELAY = "wa_sdk_pay_order_delay";

    /**
     * Numeric values here carry no unit; their meaning is set by the code that reads them.
     */
    public static final int PAY_REORDER_DELAY_DEFAULT = 3;

    /**
     * Gets products
     */
    public static final String URL_GET_PRODUCTS = "/v1/pay/products.do";
    public static final String URL_GET_PRODUCTS_V2 = "/v2/pay/products.do";

    /**
     * Creates order
     */
    public static final String URL_CREATE_ORDER = "/v3/pay/create_order.do";

    /**
     * Payment page
     */
    public static final String URL_PAY_UI = "/v2/pay/do_pay.do";

    /**
     * These three page names have no leading slash, unlike the other paths, so they are not full
     * request paths.
     */
    public static final String URL_PAY_UI_SUCCESS = "success.do";

    public static final String URL_PAY_UI_FAIL = "failure.do";

    public static final String URL_PAY_UI_CANCEL = "cancel.do";

    /**
     * Payment callbacks
     */
    public static final String URL_PAY_UC_CALL_BACK = "/v2/pay/uc/callback.do";

    public static final String URL_PAY_BAIDU_CALL_BACK = "/v2/pay/baidu/callback.do";

    public static final String URL_PAY_QIHU360_CALL_BACK = "/v2/pay/qihu360/callback.do";

    /**
     * Reporting
     */
    public static final String SP_KEY_CAMPAIGN_ID = "wa_sdk_campaign_id";

    /**
     * Campaign keys pair an id with a reported flag, and the payment-report keys pair a time with
     * a flag.
     */
    public static final String SP_KEY_CAMPAIGN_REPORTED = "wa_sdk_campaign_reported";

    public static final String SP_KEY_PAYMENT_REPORT_TIME = "wa_sdk_payment_report_time";

    public static final String SP_KEY_PAYMENT_REPORT_FLAG = "wa_sdk_payment_report_flag";

    public static final int PAYMENT_REPORT_TIME = 15;

}
