package com.wa.sdk.fb.social;

/**
 * The flow a social manager is in, so that a login outcome reaches the right caller.
 */
enum RequestState {
    NONE, QUERY_FRIENDS, QUERY_INVITABLE_FRIENDS, QUERY_REQUEST, DELETE_REQUEST
}
