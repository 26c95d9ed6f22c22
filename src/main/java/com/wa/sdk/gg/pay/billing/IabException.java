package com.wa.sdk.gg.pay.billing;

/**
 * A failed blocking billing call, with its result.
 */
public class IabException extends Exception {
    private final IabResult mResult;

    public IabException(int response, String message) {
        super(message + " (response: " + response + ")");
        mResult = new IabResult(response, message);
    }

    public IabResult getResult() {
        return mResult;
    }
}
