package com.wa.sdk.common.model;

public interface WAPermissionCallback {

    /** authorizations[i] tells whether permissions[i] is granted. */
    void onRequestPermissionResult(String[] permissions, boolean[] authorizations);

    void onCancel();
}
