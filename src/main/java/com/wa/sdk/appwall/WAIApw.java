package com.wa.sdk.appwall;

import android.app.Activity;

/**
 * App wall component ("APW"): its floating entry icon.
 */
public abstract class WAIApw {

    public abstract void showEntryFlowIcon(Activity activity);

    public abstract void hideEntryFlowIcon(Activity activity);
}
