package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WACallback;

/**
 * Callback of a bind: besides the result, it is asked to log in to a platform and told the
 * platform's access token for the binding.
 */
public interface WABindCallback extends WACallback<WABindResult> {

    void onLoginAccount(String platform);

    void onBindingAccount(String accessToken, String platform);
}
