/*
 * Contract for passing an activity's result, with its request and result codes, on to a handler.
 */
package com.wa.sdk.common.model;

import android.content.Intent;

public interface WAICallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
