/*
 * Holds package-private string constants used as event parameter keys, such as "os", "tz" and
 * "sessionType"; the private constructor prevents instances.
 */
package com.wa.sdk.wa.track;

final class InternalEventParamsName {

    final static String OS = "os";
    final static String DEVICE = "device";
    final static String MODEL = "model";
    final static String PRODUCT = "product";
    final static String RESOLUTION = "resolution";
    final static String NETWORK = "network";
    /**
     * The key for OPERATORS is the short form "op", not the constant's name.
     */
    final static String OPERATORS = "op";

    final static String SESSION_TYPE = "sessionType";
    final static String TIME_ZONE = "tz";
    final static String START_TIME = "startTime";
    final static String NOW_TIME = "nowTime";
    final static String DEVICE_TYPE = "deviceType";
    final static String DEVICE_BRAND = "deviceBrand";

    private InternalEventParamsName() {
    }
}
