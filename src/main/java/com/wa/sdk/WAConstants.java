/*
 * Shared SDK constants: channel and module codes, payment, login and social-request codes, the log
 * tag, currency and gender codes and Facebook permission names. Other classes pass these values as
 * plain string literals, such as "WINGA", "APW" and "APPSFLYER", so a changed value here does not
 * reach those call sites.
 */
package com.wa.sdk;

public class WAConstants
{

    /**
     * Channel codes. The AppsFlyer tracker uses the same "APPSFLYER" text to pick its per-channel
     * event name, values and enable flag.
     */
    public static final String CHANNEL_WA = "WINGA";
    public static final String CHANNEL_APPLE = "APPLE";
    public static final String CHANNEL_WEBPAY = "WEBPAY";
    public static final String CHANNEL_VK = "VK";
    public static final String CHANNEL_FACEBOOK = "FACEBOOK";
    public static final String CHANNEL_GOOGLE = "GOOGLE";
    public static final String CHANNEL_APPSFLYER = "APPSFLYER";
    public static final String CHANNEL_CHARTBOOST = "CHARTBOOST";
    public static final String CHANNEL_QIHU360 = "QIHU360";
    public static final String CHANNEL_WECHAT = "WECHAT";
    public static final String CHANNEL_BAIDU = "BAIDU";
    public static final String CHANNEL_UC = "UC";
    /**
     * Module codes; the app-wall proxy passes "APW" together with "WINGA" to the component
     * factory.
     */
    public static final String MODULE_CORE = "CORE";
    public static final String MODULE_COMMON = "CMN";
    public static final String MODULE_USER = "USR";
    public static final String MODULE_PAY = "PAY";
    public static final String MODULE_SOCIAL = "SOC";
    public static final String MODULE_TRACK = "TRA";
    public static final String MODULE_APP_WALL = "APW";
    public static final String MODULE_HOT_UPDATE = "HUP";
    /**
     * Pay-channel status uses 1 for open and -1 for closed, so zero is neither state.
     */
    public static final int PAY_METHOD_NATIVE = 1;
    public static final int PAY_METHOD_WEBVIEW = 2;
    public static final int PAY_CHANNEL_STATUS_OPEN = 1;
    public static final int PAY_CHANNEL_STATUS_CLOSED = -1;
    public static final int LOGIN_FLOW_TYPE_DEFAULT = 1;
    public static final int LOGIN_FLOW_TYPE_REBIND = 2;
    public static final String REQUEST_INVITE = "INVITE";
    public static final String REQUEST_REQUEST = "REQUEST";
    public static final String REQUEST_GIFT_ASK = "GIFT_ASK";
    public static final String REQUEST_GIFT_SEND = "GIFT_SEND";
    /**
     * Log tag; the app-wall proxy logs under this same text.
     */
    public static final String TAG = "WA_INTERFACE_3.6.1";
    /**
     * Shared-preferences key whose stored value is one of the two SDK type codes below.
     */
    public static final String SP_KEY_WA_SDK_TYPE = "wa_sdk_type";
    public static final int WA_SDK_TYPE_FR = 0;
    public static final int WA_SDK_TYPE_CN = 1;
    public static final String CURRENCY_VND = "VND";
    public static final String CURRENCY_HKD = "HKD";
    public static final String CURRENCY_JPY = "JPY";
    public static final String CURRENCY_KRW = "KRW";
    public static final String CURRENCY_CNY = "CNY";
    public static final String TWD = "TWD";
    public static final String CURRENCY_USD = "USD";
    public static final String CURRENCY_EUR = "EUR";
    public static final String CURRENCY_CAD = "CAD";
    public static final String CURRENCY_GBP = "GBP";
    public static final String CURRENCY_BRL = "BRL";
    public static final String CURRENCY_KPW = "KPW";
    public static final int GENDER_FEMALE = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_UNKNOWN = 2;
    public static final String FB_PERMISSION_PUBLISH_ACTIONS = "publish_actions";
    public static final String FB_PERMISSION_PUBLIC_PROFILE = "public_profile";
    public static final String FB_PERMISSION_USER_FRIENDS = "user_friends";

    /**
     * Private constructor so the class is never instantiated.
     */
    private WAConstants()
    {
    }

}
