/*
 * Collects the Graph objects of one query into a list made with the result. Callers add through
 * the list getObjects returns.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a Facebook Graph object query.
 */
public class WAFBGraphObjectResult extends WAResult {
    private final List<WAFBGraphObject> objects = new ArrayList<WAFBGraphObject>();

    public List<WAFBGraphObject> getObjects() {
        return objects;
    }
}
