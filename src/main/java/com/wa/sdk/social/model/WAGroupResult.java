/*
 * A group query result that adds nothing to the inherited WAResult fields.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

public class WAGroupResult extends WAResult {
}
