package com.wa.sdk.common;

/** An activity ad page of a CMN component; no component in this SDK offers one. */
public class WAActivityAdPage {
}
