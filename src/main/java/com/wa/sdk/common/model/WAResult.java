package com.wa.sdk.common.model;

/**
 * Base of all results: a code and a message. The code starts as 400 (an error), so a result
 * whose code was never set counts as failed.
 */
public class WAResult {

    private int code = WACallback.CODE_ERROR;
    private String message;

    public WAResult() {
    }

    public WAResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "WAResult{code=" + code + ", message='" + message + "'}";
    }
}
