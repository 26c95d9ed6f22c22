/*
 * Shows or hides the app-wall entry icon. Each call asks the component factory for the app-wall
 * component under the "WINGA" channel. When the factory returns null, it logs an error and does
 * nothing else.
 */
package com.wa.sdk.appwall;

import android.app.Activity;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;

public final class WAApwProxy
{

    public static void showEntryFlowIcon(Activity activity)
    {
        // A new lookup is made on every call; nothing is cached between show and hide.
        WAIApw waApw = WAComponentFactory.createComponent("WINGA", "APW");
        if(waApw == null)
            LogUtil.e("WA_INTERFACE_3.6.1", "App wall module dose not supported");
        else
            waApw.showEntryFlowIcon(activity);
    }

    public static void hideEntryFlowIcon(Activity activity)
    {
        WAIApw waApw = WAComponentFactory.createComponent("WINGA", "APW");
        if(waApw == null)
            LogUtil.e("WA_INTERFACE_3.6.1", "App wall module dose not supported");
        else
            waApw.hideEntryFlowIcon(activity);
    }

}
