/*
 * Shared static constants for the SDK: resource type names for looking up resources by name,
 * relative server endpoint paths, shared-preference file and key names, patch and session status
 * codes, and millisecond timings for channel-query retries and tracking heartbeats. Other classes
 * read these fields directly, for example WASdkAppWall passes DEF_RES_DIMEN and DEF_RES_DRAWABLE
 * to resource lookups. Almost every field is final; TAG and URL_BINDING_ACCOUNT are not, so they
 * can be reassigned at run time.
 */
package com.wa.sdk.wa;

public final class WASdkConstants {

    /* DEFAULT RESOURCE TYPE*/
    public static final String DEF_RES_ID = "id";
    /**
     * These strings are resource type names for Resources.getIdentifier; if the type does not
     * match the resource, the lookup returns 0 instead of an id.
     */
    public static final String DEF_RES_STRING = "string";
    public static final String DEF_RES_COLOR = "color";
    public static final String DEF_RES_LAYOUT = "layout";
    public static final String DEF_RES_DRAWABLE = "drawable";
    public static final String DEF_RES_STYLEABLE = "styleable";
    public static final String DEF_RES_ANIM = "anim";
    public static final String DEF_RES_ARRAY = "array";
    public static final String DEF_RES_STYLE = "style";
    public static final String DEF_RES_DIMEN = "dimen";

    /**
     * Computed once, when this class is initialized, giving "WA_SDK_WA3.6.1" with the default
     * version; a later change to SDK_VER does not update it.
     */
    public static String TAG = "WA_SDK_" + WASdkVersion.SDK_VER;

    /**
     * Each path is relative, starts with a slash and carries its own version segment (v1, v2 or
     * v3), so one endpoint can move to a new version by editing only its constant.
     */
    public static final String URL_APP_WALL = "/v1/app_wall.do";
    public static final String URL_APP_WALL_TRACKING = "/v1/event/install/app_wall_tracking.do";
    public static final String URL_BIND_MOBILE = "/v1/bind_mobile.do";
    public static final String URL_UPDATE_PWD = "/v1/update_pwd.do";
    public static final String URL_QUERY_BOUND_ACCOUNT = "/v2/bind_list.do";
    public static final String URL_WA_LOGIN = "/v2/init.do";
    public static final String URL_FAST_LOGIN = "/v1/fast_sign_in.do";
    public static final String URL_TRACKING = "/v3.do";
    public static final String URL_INSTALL_REPORT = "/v1/event/install/first_launch.do";
    public static final String URL_UNBINDING_ACCOUNT = "/v2/disbind.do";
    public static final String URL_ONLINE_PARAMETER = "/v1/config/client.do";
    public static final String URL_PAY_RESULT = "/v1/pay/pay_result.do";
    public static final String URL_PATCH_CHECK = "/v1/patch/update/check.do";
    public static final String URL_PATCH_CALLBACK = "/v1/patch/update/callback.do";
    public static final String URL_INVITE_INSTALL_REWARD = "/v2/invite_install.do";
    public static final String URL_INVITE_EVENT_REWARD = "/v2/invite_reward.do";
    public static final String URL_CREATE_INVITE = "/v2/create_invite.do";

    public static final String URL_REGISTER = "/v1/sign_up.do";
    public static final String URL_LOGIN = "/v1/sign_in.do";
    public static final String URL_SEND_VALIDATE_CODE = "/v1/send_validate_code.do";
    public static final String URL_VALIDATE_CODE = "/v1/validate_code.do";
    public static final String URL_CRASH_REPORT = "/v1/crash_report.do";

    /**
     * Unlike the paths around it, this field is not final, so any code can replace its value at
     * run time.
     */
    public static String URL_BINDING_ACCOUNT = "/v2/binding.do";
    public static final String URL_PAY_ORDER_LIST = "/v2/pay/order_list.do";
    public static final String URL_UPDATE_PAY_ORDER = "/v2/pay/clt_status_done.do";
    public static final String URL_REFRESH_WA_TOKEN = "/v2/refresh_token.do";
    public static final String URL_WA_LOGIN_TYPE = "/v2/login_way.do";
    public static final String URL_CREATE_ACCOUNT = "/v2/new_account.do";
    public static final String URL_QUERY_CHANNEL_ID = "/v1/channel.do";
    public static final String URL_QUERY_WA_USER_ID = "/v2/user_list.do";

    public static final String WA_CHANNEL_WA = "GUEST";
    public static final String WA_CHANNEL_APPSELF = "APPSELF";

    //extra
    public static final String EXTRA_DATA = "wa_sdk_extra_data";

    public static final String META_KEY_TRACK_BASE_URL = "com.wa.sdk.track.BASE_URL";

    /**
     * Patch status codes and patch progress codes are separate groups whose values overlap (FAIL
     * and DOWNLOAD are both 1), so a code only has meaning together with the group it came from.
     */
    public static final int PATCH_STATUS_SUCC = 0;
    public static final int PATCH_STATUS_FAIL = 1;
    public static final int PATCH_PROGRESS_DOWNLOAD = 1;
    public static final int PATCH_PROGRESS_VERIFY = 2;
    public static final int PATCH_PROGRESS_APPLY_PATCH = 3;

    public static final int SESSION_TYPE_START = 0;
    public static final int SESSION_TYPE_END = 1;

    /**
     * Name of a shared-preferences file; the SP_KEY_ strings below are key names, and the CPS
     * download key ends in an underscore because it is a prefix, not a complete key.
     */
    public static final String WA_SDK_TRACK_SHARED_CONFIG = "wa_sdk_track_config";
    public static final String SP_KEY_CLIENT_ID = "wa_sdk_client_id";
    public static final String SP_KEY_LOGIN_CACHED_TYPE = "wa_sdk_login_cached_type";
    public static final String SP_KEY_APP_INSTALLED = "app_installed";
    public static final String SP_KEY_PATCH_PATH = "wa_sdk_patch_path";
    public static final String SP_KEY_PATCH_MD5 = "wa_sdk_patch_md5";
    public static final String SP_KEY_IS_TEST_DEVICE = "wa_sdk_is_test_device";
    public static final String SP_KEY_AM_CHANGE_ACCOUNT_SWITCH = "wa_sdk_am_change_account_switch";
    public static final String SP_KEY_AM_NEW_ACCOUNT_SWITCH = "wa_sdk_am_new_account_switch";
    public static final String SP_KEY_CAMPAIGN_REPORTED = "wa_sdk_campaign_reported";
    public static final String SP_KEY_CPS_DOWNLOAD_URL_PREFIX = "wa_sdk_cps_download_url_";

    public static final String SP_KEY_WA_TRACK_HEARTBEAT_TIME = "wa_sdk_track_heartbeat_time";
    public static final String SP_KEY_LAST_QUERY_TIME_MILLIS = "wa_sdk_query_channel_last_query_time";
    public static final String SP_KEY_CHANNEL_RESPONSE_DATA = "wa_sdk_query_channel_response_data";
    public static final String SP_KEY_CHANNEL_RESPONSE_CODE = "wa_sdk_query_channel_response_code";
    public static final String SP_KEY_CHANNEL_RETRY_TIME = "wa_sdk_query_channel_retry_time";
    /**
     * A retry count of 15 and a retry interval of 2 * 60 * 1000 = 120000 ms, which is two minutes.
     */
    public static final int WA_SDK_QUERY_CHANNEL_RETRY_TIMES = 15;
    public static final int WA_SDK_QUERY_CHANNEL_RETRY_INTERVAL = 2 * 60 * 1000;
    /**
     * The heartbeat interval is 90 * 1000 = 90000 ms, and the post timeout is 3 * 90 * 1000 =
     * 270000 ms, exactly three intervals.
     */
    public static final int WA_SDK_TRACK_HEARTBEAT_POST_TIMEOUT = 3 * 90 * 1000;
    public static final int WA_SDK_TRACK_HEARTBEAT_INTERVAL = 90 * 1000;

    /**
     * 8 * 1000 = 8000 ms, eight seconds, stored as an int like the other timings.
     */
    public static final int WA_TRACK_POST_READ_TIMEOUT = 8 * 1000;

}
