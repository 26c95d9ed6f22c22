/*
 * Loads the online parameter set asynchronously and passes the caller only its CPS download URL.
 * Success, cancel and error are relayed through the supplied callback.
 */
package com.wa.sdk.wa.common;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;

public class WASdkCommonApi {
    private WASdkCommonApi() {
    }

    /**
     * Instances hold no state, so every instance returned here behaves the same.
     */
    public static WASdkCommonApi newInstance() {
        return new WASdkCommonApi();
    }

    /**
     * 获取配置
     */
    public void getAppUpdateLinkTask(final WACallback<String> callback) {
        // The outcome arrives through the online-parameter loader's callback; if the caller's
        // callback is null, the result is dropped on every path.
        WASdkOnlineParameter.getInstance().loadParameterAsync(new WACallback<WAParameterResult>() {

            @Override
            public void onSuccess(int code, String msg, WAParameterResult data) {
                if (callback != null) {
                    callback.onSuccess(code, msg, data.getCpsDownloadUrl());
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(int code, String msg, WAParameterResult paramsRet, Throwable throwable) {
                if (callback != null) {
                    // Errors forward the code, message and cause, but never the parameter result,
                    // so the String payload is always null here.
                    callback.onError(code, msg, null, throwable);
                }
            }
        });
    }

}
