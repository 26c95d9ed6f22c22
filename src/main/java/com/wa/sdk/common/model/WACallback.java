package com.wa.sdk.common.model;

/**
 * Codes 200 to 500 follow HTTP status meanings, 4010 to 4029 are four-digit business codes, and
 * negative codes are grouped by hundreds: -1xx general, -2xx SDK and account, -3xx Google
 * services, -4xx device and network, -5xx payment, -6xx achievements. Constants are not in numeric
 * order, so check every existing value before adding one to avoid a duplicate.
 */
public interface WACallback<T> {

    /** 成功 */
    int CODE_SUCCESS = 200;
    /** 错误 */
    int CODE_ERROR = 400;
    /** 无权限 */
    int CODE_UNAUTHERIZED = 401;
    /** 请求被拒绝 */
    int CODE_FORBIDEN = 403;
    /** 未找到 */
    int CODE_NOT_FOUND = 404;
    /** 服务错误 */
    int CODE_SERVER_ERROR = 500;
    /** 订单号无效 */
    int CODE_ORDER_ID_INVALID = 4019;
    /** 校验失败 */
    int CODE_ORDER_VERIFY_ERROR = 4020;
    /** 礼包不存在 */
    int CODE_REWARD_NOT_FOUND = 4021;
    /** 签名失败 */
    int CODE_SIGN_ERROR = 4011;
    /** 请求超时 */
    int CODE_REQUEST_TIME_OUT = 4012;
    /** 校验失败 */
    int CODE_PLATFORM_VERIFY_ERROR = 4013;
    /** 帐号校验失败 */
    int CODE_ACCOUNT_VERIFY_ERROR = 4014;
    /** 第三方平台帐号已绑定 */
    int CODE_PLATFORM_BOUND_ALREADY = 4015;
    /** 校验失败 */
    int CODE_PRE_PLATFORM_VERIFY_ERROR = 4016;
    /** 不存在该用户 */
    int CODE_USER_NOT_FOUND = 4017;
    /** 帐号已经被其它用户绑定 */
    int CODE_ACCOUNT_BOUND_BY_OTHERS = 4018;
    /** 服务端 appId 错误 */
    int CODE_SDK_APPID_INVALID = 4010;
    /** 重复上报 crash */
    int CODE_REPEAT_CRASH_REPORT = 4022;
    /** 不存在该渠道 */
    int CODE_CHENNEL_NOT_FOUND = 4023;
    /** 该账号无法解绑 */
    int CODE_UNABLE_DISBAND = 4024;
    /** 登录平台已关闭 */
    int CODE_LOGIN_PLATFORM_CLOSED = 4029;
    /** 支付平台已关闭 */
    int CODE_PAY_PLATFORM_CLOSED = 4026;
    /** Callback 取消 */
    int CODE_CANCELED = -100;
    /** 文件不存在 */
    int CODE_FILE_NOT_FOUND = -101;
    /** API 不支持 */
    int CODE_API_NOT_SUPPORTED = -102;
    /** 文件尺寸超出限制 */
    int CODE_FILE_SIZE_LIMIT = -206;
    /** 不允许解绑 */
    int CODE_ACCOUNT_NOT_ALLOW_UNBIND = -210;
    /** 账号信息不存在 */
    int CODE_ACCOUNT_NOT_FOUND = -209;
    /** 获取不到 Game 的 UserId */
    int CODE_GAME_USER_ID_NOT_FOUND = -212;
    /** 当前用户信息和发起 SDK 登录的用户信息不匹配 */
    int CODE_PLATFORM_ACCOUNT_NOT_MATCH = -211;
    /** 获取不到 Game 的 ServerId */
    int CODE_SERVER_ID_NOT_FOUND = -208;
    /** SDK 未初始化 */
    int CODE_SDK_UNINITIALIZED = -200;
    /** 未登录 */
    int CODE_NOT_LOGIN = -202;
    /** 未使用该平台登录 */
    int CODE_NOT_LOGIN_WITH_PLATFORM = -207;
    /** 登录失败 */
    int CODE_LOGIN_FAILURE = -203;
    /** 支付校验失败 */
    int CODE_PAY_CHECKING_FAILED = -508;
    /** Exception */
    int CODE_EXCEPTION = -205;
    /**
     * 暂无权限
     */
    int CODE_NO_PERMISSION = -204;
    /**
     * 文件不能被分享
     */
    int CODE_CONTENT_CAN_NOT_BE_SHARED = -201;
    /**
     * 缺少 google service
     */
    int CODE_GOOGLE_SERVICE_MISSING = -301;
    /**
     * google service 更新中
     */
    int CODE_GOOGLE_SERVICE_UPDATING = -302;
    /**
     * google service 版本不兼容，需要更新
     */
    int CODE_GOOGLE_SERVICE_VERSION_UPDATE_REQUIRED = -303;

    /**
     * Positive and next to 500 in the HTTP-style range, although it is declared among the negative
     * Google service codes.
     */
    int CODE_API_INVALID = 501; //API 无效

    /**
     * google service 不可用
     */
    int CODE_GOOGLE_SERVICE_DISABLED = -304;
    /**
     * google service 无效
     */
    int CODE_GOOGLE_SERVICE_INVALID = -305;
    /**
     * 设备不支持
     */
    int CODE_DEVICE_NO_SUPPORTED = -401;
    /**
     * 网络不可用
     */
    int CODE_NETWORK_UNAVAILABLE = -402;
    /**
     * 成就已解锁
     */
    int CODE_ACHIEVEMENT_UNLOCKED = -603;
    /**
     * 不是递增成就
     */
    int CODE_ACHIEVEMENT_NOT_INCREMENTAL = -601;
    /**
     * 不知道的成就
     */
    int CODE_ACHIEVEMENT_UNKNOWN = -602;
    /**
     * 成就解锁失败
     */
    int CODE_ACHIEVEMENT_UNLOCK_FAILURE = -604;
    /**
     * 游戏数据需要验签
     */
    int CODE_GAME_NEED_SIGN= -605;
    /**
     * 当前 iap 服务不可用
     */
    int CODE_PAY_SERVICE_UNUSABLE = -502;
    /**
     * Iap 服务连接断开
     */
    int CODE_PAY_SERVICE_DISCONNECTED = -501;
    /**
     * 商品暂时不可支付
     */
    int CODE_PAY_ITEM_UNAVAILABLE = -503;

    /**
     * 商品已经支付过
     */
    int CODE_PAY_ITEM_ALREADY_OWNED = -505;
    /**
     * 商品未支付过
     */
    int CODE_PAY_ITEM_NOT_OWNED = -506;
    /**
     * Iap Developer Error
     */
    int CODE_PAY_DEVELOPER_ERROR = -504;
    /**
     * 支付通知未上报
     */
    int CODE_PAY_WITHOUT_REPORT = -507;
    /**
     * 间隔一段时间后需要重新上报
     */
    int CODE_PAY_REORDER_TIME_LIMIT = -509;

    /**
     * code and message come with a result of type T, so success can still carry a non-200 code
     * from the table above.
     */
    void onSuccess(int code, String message, T data);

    /**
     * Cancellation carries no code, message or data; CODE_CANCELED (-100) exists separately for
     * paths that need a numeric code.
     */
    void onCancel();

    /**
     * Same code, message and data as success, plus the Throwable behind the failure when there is
     * one.
     */
    void onError(int code, String message, T data, Throwable t);
}
