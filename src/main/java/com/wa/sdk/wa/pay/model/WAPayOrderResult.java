/*
 * Result type that carries a growing list of pay report beans on top of the base result fields,
 * and includes that list in toString.
 */
package com.wa.sdk.wa.pay.model;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.pay.model.WAPayReportBean;

import java.util.ArrayList;
import java.util.List;

public class WAPayOrderResult extends WAResult {
    private final List<WAPayReportBean> mOrderData = new ArrayList<WAPayReportBean>();

    public List<WAPayReportBean> getOrderData() {
        // Returns the backing list itself, so changes made by the caller show up in this result.
        return mOrderData;
    }

    public void add(WAPayReportBean bean) {
        mOrderData.add(bean);
    }

    @Override
    public String toString() {
        return "WAPayOrderResult{" +
                "mOrderData=" + mOrderData +
                "} " + super.toString();
    }
}
