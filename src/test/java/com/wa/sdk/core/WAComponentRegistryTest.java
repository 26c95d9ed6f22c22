/*
 * Checks the component registry after WACoreProxy.initialize. A platform/module pair named in the
 * config asset yields a live component, while an unregistered pair yields null and a login through
 * it answers CODE_API_NOT_SUPPORTED.
 */
package com.wa.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.webpay.SdkVersion;
import com.wa.sdk.webpay.core.WAWebPayCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WAComponentRegistryTest {

    @Test
    public void registryFromConfigAsset() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WACoreProxy.initialize(activity);

        // WEBPAY/CORE is registered in wa_sdk_config.xml: created and initialised by the proxy.
        assertEquals("3.6.0_WP3.6.0", SdkVersion.version);
        assertTrue(WAComponentFactory.createComponent("WEBPAY", "CORE") instanceof WAWebPayCore);

        // WECHAT/USR is not registered: no component, and the proxy reports "not supported".
        assertNull(WAComponentFactory.createComponent("WECHAT", "USR"));
        // A one-element array lets the anonymous callback store the code, since captured locals
        // must be effectively final; 0 stays if no callback runs.
        final int[] code = {0};
        // Success and error both record the code, so the assertion holds whichever path the proxy
        // reports it through.
        WAUserProxy.login(activity, "WECHAT", new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int c, String message, WALoginResult data) {
                code[0] = c;
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(int c, String message, WALoginResult data, Throwable t) {
                code[0] = c;
            }
        }, null);
        assertEquals(WACallback.CODE_API_NOT_SUPPORTED, code[0]);
    }
}
