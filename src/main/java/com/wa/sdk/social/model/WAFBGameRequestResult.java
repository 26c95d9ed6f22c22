/*
 * Holds the game requests of one query in a list created with the result. Callers fill it through
 * the list getRequests returns, since there is no add method.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a Facebook game request query.
 */
public class WAFBGameRequestResult extends WAResult {
    private final List<WAFBGameRequestData> requests = new ArrayList<WAFBGameRequestData>();

    public List<WAFBGameRequestData> getRequests() {
        return requests;
    }
}
