/*
 * Base class for event senders: subclasses implement post, and the request URL lives in a static
 * field, so calling setRequestURL on any instance changes the URL for every sender.
 */
package com.wa.sdk.wa.track;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.wa.track.exception.ConnectionException;
import com.wa.sdk.wa.track.exception.TimeoutException;
import com.wa.sdk.wa.track.model.Event;

import java.io.Serializable;

public abstract class Sender implements Serializable {
    protected static String mRequestURL = "";

    public void setRequestURL(String requestURL) {
        mRequestURL = requestURL;
    }

    /**
     * @param event 数据
     * @return 服务端返回码
     * @throws ConnectionException
     * @throws TimeoutException
     */
    public abstract WAResult post(Event event) throws ConnectionException,
            TimeoutException;
}
