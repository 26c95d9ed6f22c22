package com.wa.sdk.pay.observer;

import com.wa.sdk.pay.model.WAPayReportBean;

/**
 * Told by WAPayReportObservable how a pay report ended.
 */
public abstract class WAPayReportObserver {

    protected abstract void onReportSuccess(WAPayReportBean reportBean);

    protected abstract void onReportError(WAPayReportBean reportBean, boolean shouldRetry);
}
