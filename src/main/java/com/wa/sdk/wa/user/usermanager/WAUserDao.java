/*
 * Sends user-account requests to the SDK server: sign-in, sign-up, guest init, SMS codes, password
 * change, mobile binding and token login. Each public method puts its own fields into a
 * LinkedHashMap, and getRequestParams adds shared fields (sdkVer, os, clientId, appId) plus an MD5
 * signature, osign. osign covers appId, the app key, sdkVer, clientId and the field values in
 * insertion order. visitorLogin then replaces osign with one built in a different order. HttpTask
 * posts the finished map to the base URL plus the endpoint path on a background thread and passes
 * a WAResult to the WAUserDaoLisenter.
 */
package com.wa.sdk.wa.user.usermanager;

import android.os.AsyncTask;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.WASdkVersion;

import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * @desc WA用户接口
 */
public class WAUserDao {

    /**
     * These are the values for the sendType or optType argument of requestSMSCode,
     * validateSMSCode, updatePassWord and bindMobile.
     */
    public static final int FIND_PASS_WORD = 1;  // 通过手机找回密码
    public static final int REGISTER = 2;  // 通过手机号注册
    public static final int VISITOR_BIND = 3;  // 游客绑定手机
    public static final int ACCOUNT_BIND = 4;  // 修改绑定的手机号

    /**
     * 登录
     *
     * @param userName
     * @param passWord
     * @param lisenter 回调方法
     */
    public void login(
            String userName
            , String passWord
            , WAUserDaoLisenter lisenter) {

        // Insertion order matters because osign concatenates the values in this order, so
        // reordering the puts changes the signature.
        LinkedHashMap<String, Object> httpParamMap = new LinkedHashMap<String, Object>();
        httpParamMap.put("userName", userName);

        try {
            // The password is sent as an MD5 hex digest; if MD5 is unavailable, the field is
            // omitted and the request is still sent.
            httpParamMap.put("password", WAUtil.getMD5Hex(passWord));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(WASdkConstants.TAG, "WAUserDao--" + LogUtil.getStackTrace(e));
        }
        httpParamMap.put("bindType", WASdkProperties.getInstance().getLoginFlowType());
        new HttpTask("/v1/sign_in.do", getRequestParams(httpParamMap), lisenter).execute();
    }

    /**
     * 注册
     *
     * @param mobile
     * @param passWord
     * @param validateCode
     * @param lisenter 回调函数
     */
    public void register(
            String mobile
            , String passWord
            , String validateCode
            , WAUserDaoLisenter lisenter) {

        LinkedHashMap<String, Object> httpParamMap = new LinkedHashMap<String, Object>();
        httpParamMap.put("mobile", mobile);

        try {
            httpParamMap.put("password", WAUtil.getMD5Hex(passWord));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(WASdkConstants.TAG, "WAUserDao--" + LogUtil.getStackTrace(e));
        }
        httpParamMap.put("validateCode", validateCode);
        httpParamMap.put("bindType", WASdkProperties.getInstance().getLoginFlowType());
        new HttpTask("/v1/sign_up.do", getRequestParams(httpParamMap), lisenter).execute();
    }

    /**
     * 游客登陆
     *
     * @param thirdPlatform 平台
     * @param accessToken   accessToken
     * @param ghwToken      ghwToken
     * @param userId        userId
     * @param lisenter      回调函数
     */
    public void visitorLogin(
            String thirdPlatform
            , String accessToken
            , String ghwToken
            , String userId
            , WAUserDaoLisenter lisenter) {

        LinkedHashMap<String, Object> httpParamMap = new LinkedHashMap<String, Object>();
        httpParamMap.put("platform", thirdPlatform);
        // accessToken is sent only when non-empty. ghwToken and userId are sent only as a pair,
        // when both are non-empty.
        if (!StringUtil.isEmpty(accessToken)) {
            httpParamMap.put("accessToken", accessToken);
        }
        if (!StringUtil.isEmpty(userId) && !StringUtil.isEmpty(ghwToken)) {
            httpParamMap.put("ghwToken", ghwToken);
            httpParamMap.put("userId", userId);
        }
        httpParamMap.put("bindType", WASdkProperties.getInstance().getLoginFlowType());
        // extInfo is always sent as an empty string and is kept out of the recomputed signature
        // below.
        httpParamMap.put("extInfo", "");

        // 重新计算osign：bindType排在clientId之前，参数值部分不含bindType和extInfo
        HashMap<String, Object> requestParams = getRequestParams(httpParamMap);
        // This replaces the generic signature. For example, with appId A, key K, bindType 1,
        // sdkVer V, clientId C, platform P and accessToken T, osign is md5 of "AK1VCPT". Here
        // bindType sits before sdkVer, and the values part skips bindType and extInfo.
        StringBuilder osign = new StringBuilder();
        osign.append(requestParams.get("appId"));
        osign.append(WASdkProperties.getInstance().getSdkAppKey());
        osign.append(requestParams.get("bindType"));
        osign.append(requestParams.get("sdkVer"));
        osign.append(requestParams.get("clientId"));
        if (httpParamMap != null) {
            Set<Map.Entry<String, Object>> entrySet = httpParamMap.entrySet();
            Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                if (!("bindType".equals(entry.getKey())) && !("extInfo".equals(entry.getKey()))) {
                    osign.append(entry.getValue());
                }
            }
        }
        try {
            // If MD5 fails, the osign from getRequestParams, if one was set, stays in the map.
            requestParams.put("osign", WAUtil.getMD5Hex(osign.toString()));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(WASdkConstants.TAG, "WAUserDao--" + LogUtil.getStackTrace(e));
        }

        // Guest login uses the v2 init endpoint, unlike the v1 paths of the other calls.
        new HttpTask("/v2/init.do", requestParams, lisenter).execute();
    }

    /**
     * 请求短信验证码
     *
     * @param mobile   手机号
     * @param sendType 发送类型
     * @param lisenter 回调函数
     */
    public void requestSMSCode(String mobile,
                               int sendType,
                               WAUserDaoLisenter lisenter) {

        LinkedHashMap<String, Object> httpParamMap = new LinkedHashMap<String, Object>();
        httpParamMap.put("mobile", mobile);
        // sendType is expected to be one of the class constants, such as REGISTER or
        // FIND_PASS_WORD.
        httpParamMap.put("sendType", sendType);

        new HttpTask("/v1/send_validate_code.do", getRequestParams(httpParamMap), lisenter).execute();
    }

    /**
     * 验证短信验证码
     *
     * @param mobile   手机
     * @param code     验证码
     * @param sendType 发送类型
     * @param lisenter 回调函数
     */
    public void validateSMSCode(
            String mobile
            , String code
            , int sendType
            , WAUserDaoLisenter lisenter) {

        LinkedHashMap<String, Object> httpParamMap = new LinkedHashMap<String, Object>();
        httpParamMap.put("mobile", mobile);
        httpParamMap.put("validateCode", code);
        httpParamMap.put("sendType", sendType);

        new HttpTask("/v1/validate_code.do", getRequestParams(httpParamMap), lisenter).execute();
    }

    /**
     * 修改密码
     *
     * @param userName
     * @param mobile
     * @param passWord
     * @param code
     * @param optType
     * @param lisenter
     */
    public void updatePassWord(
            String userName
            , String mobile
            , String passWord
            , String code
            , int optType
            , WAUserDaoLisenter lisenter) {

        LinkedHashMap<String, Object> httpParamMap = new LinkedHashMap<String, Object>();
        // Empty or null names become "", so StringBuilder contributes nothing to osign instead of
        // the text "null", and the key is still sent.
        httpParamMap.put("userName", StringUtil.isEmpty(userName) ? "" : userName);
        httpParamMap.put("mobile", StringUtil.isEmpty(mobile) ? "" : mobile);
        try {
            httpParamMap.put("password", WAUtil.getMD5Hex(passWord));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(WASdkConstants.TAG, "WAUserDao--" + LogUtil.getStackTrace(e));
        }
        httpParamMap.put("validateCode", code);
        httpParamMap.put("optType", optType);
        httpParamMap.put("bindType", WASdkProperties.getInstance().getLoginFlowType());

        new HttpTask("/v1/update_pwd.do", getRequestParams(httpParamMap), lisenter).execute();
    }

    /**
     * 绑定手机号
     *
     * @param userName
     * @param mobile
     * @param passWord
     * @param code
     * @param optType
     * @param lisenter
     */
    public void bindMobile(
            String userName
            , String mobile
            , String passWord
            , String code
            , int optType
            , WAUserDaoLisenter lisenter) {

        LinkedHashMap<String, Object> httpParamMap = new LinkedHashMap<String, Object>();
        httpParamMap.put("userName", StringUtil.isEmpty(userName) ? "" : userName);
        httpParamMap.put("mobile", mobile);
        // The password is added as passed in, and only when non-empty, so it affects osign only
        // when present.
        if (!StringUtil.isEmpty(passWord)) {
            httpParamMap.put("password", passWord);
        }
        // optType is sent under the key sendType here, unlike updatePassWord, which sends it as
        // optType.
        httpParamMap.put("sendType", optType);
        httpParamMap.put("bindType", WASdkProperties.getInstance().getLoginFlowType());
        httpParamMap.put("validateCode", code);

        new HttpTask("/v1/bind_mobile.do", getRequestParams(httpParamMap), lisenter).execute();
    }

    /**
     * 快速登录
     *
     * @param Token
     * @param lisenter
     */
    public void fastLogin(
            String Token
            , WAUserDaoLisenter lisenter) {

        LinkedHashMap<String, Object> httpParamMap = new LinkedHashMap<String, Object>();
        // The token is the only request-specific field, sent as ghwToken.
        httpParamMap.put("ghwToken", Token);

        new HttpTask("/v1/fast_sign_in.do", getRequestParams(httpParamMap), lisenter).execute();
    }

    /**
     * 获取http请求参数集合
     *
     * @param httpParamMap 接口单独需要传的参数
     * @return 请求参数
     */
    private HashMap<String, Object> getRequestParams(LinkedHashMap<String, Object> httpParamMap) {

        String sdkVer = WASdkVersion.SDK_VER;
        String clientId = WASdkProperties.getInstance().getClientId();
        String sdkAppId = WASdkProperties.getInstance().getSdkAppId();
        String secretKey = WASdkProperties.getInstance().getSdkAppKey();

        // The result is an unordered HashMap, so the signature is built from httpParamMap's order
        // rather than from this map.
        HashMap<String, Object> result = new HashMap<String, Object>();

        // 缺省的请求参数
        result.putAll(httpParamMap);
        result.put("sdkVer", sdkVer);
        result.put("os", WASdkProperties.getInstance().getOS());
        result.put("clientId", clientId);
        result.put("appId", sdkAppId);

        // osign=md5(appId+secretKey+sdkVer+clientId+按加入顺序依次拼接各参数值)
        StringBuilder osignSb = new StringBuilder();
        osignSb.append(sdkAppId);
        osignSb.append(secretKey);
        osignSb.append(sdkVer);
        osignSb.append(clientId);

        if (httpParamMap != null) {
            Set<Map.Entry<String, Object>> entrySet = httpParamMap.entrySet();
            Iterator<Map.Entry<String, Object>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                osignSb.append(entry.getValue());
            }
        }

        try {
            // If MD5 fails, no osign key is added and the request goes out unsigned.
            result.put("osign", WAUtil.getMD5Hex(osignSb.toString()));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(WASdkConstants.TAG, "WAUserDao--" + LogUtil.getStackTrace(e));
        }

        return result;
    }

    /**
     * A one-shot background POST; the execute() arguments are unused, and everything comes from
     * the constructor fields.
     */
    private class HttpTask extends AsyncTask<String, Void, WAResult> {

        // 接口路径
        private String mUrl = null;

        // 请求参数
        private HashMap<String, Object> mRequestParams = null;
        // 回调函数
        private WAUserDaoLisenter mLisenter = null;

        public HttpTask(String url
                , HashMap<String, Object> requestParams
                , WAUserDaoLisenter lisenter) {

            super();
            mUrl = url;
            this.mRequestParams = requestParams;
            this.mLisenter = lisenter;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected WAResult doInBackground(String... params) {

            WAResult response = new WAResult();
            // The base URL is read when the task runs, not when it is created.
            String url = WASdkProperties.getInstance().getSdkRequestBaseUrl() + mUrl;
            try {
                HttpResult<String> httpResult = HttpRequest.httpPostRequest(WASdkConstants.TAG, url, mRequestParams);
                String data = httpResult.getResponseData();
                LogUtil.d(WASdkConstants.TAG, "WAUserDao--response code:" + httpResult.getResponseCode());
                // Both branches parse the body as JSON, so a missing or non-JSON body throws and
                // ends up in the catch as CODE_ERROR.
                if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {//返回的数据
                    JSONObject jsonMsg = new JSONObject(data);
                    int nOriState = jsonMsg.optInt("code");
                    String sMsg = jsonMsg.optString("msg");
                    response.setCode(nOriState);
                    // On a successful server code, the listener gets the raw JSON body in
                    // getMessage() and must parse it itself.
                    if (WACallback.CODE_SUCCESS == nOriState) {
                        if (StringUtil.isEmpty(sMsg)) {
                            sMsg = "Get data success";
                        }
                        response.setMessage(sMsg);
                        // 成功时message携带完整的响应数据
                        response.setMessage(data);
                    } else {
                        if (StringUtil.isEmpty(sMsg)) {
                            sMsg = "Http request error: " + nOriState;
                        }
                        response.setMessage(sMsg);
                    }
                } else {//错误的数据
                    // For a non-200 status, the code comes from the body's "code" field; optInt
                    // yields 0 when that field is absent.
                    JSONObject jsonMsg = new JSONObject(data);
                    int nOriState = jsonMsg.optInt("code");
                    String sMsg = jsonMsg.optString("msg");
                    response.setCode(nOriState);
                    if (StringUtil.isEmpty(sMsg)) {
                        sMsg = "http request error: " + nOriState;
                    }
                    response.setMessage(sMsg);
                }
            } catch (Exception e) {
                // Network, HTTP and JSON failures all collapse into CODE_ERROR, with the
                // exception's text as the message.
                response.setCode(WACallback.CODE_ERROR);
                response.setMessage(e.toString());
                LogUtil.e(WASdkConstants.TAG, "WAUserDao--error: " + LogUtil.getStackTrace(e));
            }
            return response;
        }

        @Override
        protected void onPostExecute(WAResult result) {
            // This runs on the main thread, so the listener can touch views; with a null listener
            // the result is dropped.
            if (mLisenter != null) {
                mLisenter.onDaoResult(result);
            }
        }
    }

    //回调函数
    public interface WAUserDaoLisenter {

        /**
         * Called once per request on the main thread, with either the server's code and message or
         * CODE_ERROR.
         */
        public void onDaoResult(WAResult result);
    }
}
