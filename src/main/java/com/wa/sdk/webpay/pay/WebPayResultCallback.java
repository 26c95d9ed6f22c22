/*
 * Adapter registered with the callback manager that passes an activity result to
 * WebPayApi.handleResult. It always supplies the web pay request code, so the matching branch of
 * that method runs.
 */
package com.wa.sdk.webpay.pay;

import android.content.Intent;

import com.wa.sdk.common.model.WACallbackManagerImpl;

/**
 * <b>功能描述</b>：处理回调数据<br>
 */
class WebPayResultCallback implements WACallbackManagerImpl.Callback {
    final WebPayApi webPayApi;

    WebPayResultCallback(WebPayApi webPayApi) {
        this.webPayApi = webPayApi;
    }

    @Override
    public boolean onActivityResult(int resultCode, Intent data) {
        return webPayApi.handleResult(webPayApi.requestCode, resultCode, data);
    }
}
