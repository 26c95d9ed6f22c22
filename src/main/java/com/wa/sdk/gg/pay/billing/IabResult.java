package com.wa.sdk.gg.pay.billing;

/**
 * Outcome of a billing call: the billing response code (0 OK, 1 user cancelled, 3 billing
 * unavailable, 4 item unavailable, 5 developer error, 6 error, 7 already owned, 8 not owned) or a
 * helper code (-1001 remote exception, -1002 bad response, -1005 user cancelled).
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message + " (response: " + response + ")";
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage;
    }
}
