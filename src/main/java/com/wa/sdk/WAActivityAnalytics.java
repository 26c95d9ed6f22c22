package com.wa.sdk;

/** Activity analytics of a CMN component; no component in this SDK offers them. */
public class WAActivityAnalytics {
}
