package com.wa.sdk.wa.downloadmanager;

/**
 * retry() runs before the next attempt and can throw RetryError instead of adjusting.
 */
public interface RetryPolicy {
    /**
     * 获取当前请求用时
     * @return
     */
    int getCurrentTimeout();

    /**
     * 获取已尝试重连次数
     * @return
     */
    int getCurrentRetryCount();

    /**
     * 获取指数
     * @return
     */
    float getBackOffMultiplier();

    /**
     * 下载失败进行下次请求前算法调整
     * @throws RetryError
     */
    void retry() throws RetryError;
}
