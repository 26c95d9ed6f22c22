package com.wa.sdk.core;

import com.wa.sdk.common.utils.LogUtil;

/**
 * Creates a new instance of the component class that the registry names for a platform and
 * module; null when none is registered or it cannot be made.
 */
public class WAComponentFactory {

    @SuppressWarnings("unchecked")
    public static <T> T createComponent(String plaf, String module) {
        WAComponent component = WASdkProperties.getInstance().getComponent(plaf, module);
        if (component == null) {
            return null;
        }
        try {
            return (T) Class.forName(component.getValue()).getConstructor().newInstance();
        } catch (Exception | LinkageError e) {
            LogUtil.e("WA_INTERFACE_3.6.1", "Create component " + plaf + "/" + module + " failed: " + e);
            return null;
        }
    }
}
