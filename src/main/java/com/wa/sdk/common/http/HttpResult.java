package com.wa.sdk.common.http;

/**
 * An HTTP status and the response body (the body of an error status too).
 */
public class HttpResult<T> {

    private final int responseCode;
    private final T responseData;

    public HttpResult(int responseCode, T responseData) {
        this.responseCode = responseCode;
        this.responseData = responseData;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public T getResponseData() {
        return responseData;
    }
}
