package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

/**
 * Result of a pay report. Order status as the server knows it: 1 paid, 2 cancelled, 3 failed,
 * 4 verification failed (set by the server only).
 */
public class WAPayReportResult extends WAResult {
    private int orderStatus;

    /** The order status that a purchase result's code stands for. */
    public static int fromPayStatus(int payResultCode) {
        switch (payResultCode) {
            case WACallback.CODE_SUCCESS:
                return 1;
            case WACallback.CODE_CANCELED:
                return 2;
            default:
                return 3;
        }
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }
}
