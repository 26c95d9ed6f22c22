/*
 * Holds package-private event-name string constants; the private constructor prevents instances.
 */
package com.wa.sdk.wa.track;

final class InternalEventName {

    final static String SESSION = "ghw_session";
    final static String ONLINE_TIME = "ghw_heartbeat";
    final static String STARTUP = "ghw_startup";

    private InternalEventName() {
    }

}
