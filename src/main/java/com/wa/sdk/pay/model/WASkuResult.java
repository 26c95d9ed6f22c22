/*
 * Collects product details into a list created with the object, one at a time or in bulk. It also
 * keeps an exception beside the inherited result fields, so a failed query can carry its cause.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of an inventory query: the products, and the exception behind a failure.
 */
public class WASkuResult extends WAResult {
    private final List<WASkuDetails> skuList = new ArrayList<WASkuDetails>();
    private Exception exception;

    /**
     * Returns the live list, so a caller that changes it changes this result.
     */
    public List<WASkuDetails> getSkuList() {
        return skuList;
    }

    public void add(WASkuDetails skuDetails) {
        skuList.add(skuDetails);
    }

    /**
     * A null list makes ArrayList.addAll throw NullPointerException.
     */
    public void addAll(List<WASkuDetails> list) {
        skuList.addAll(list);
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
