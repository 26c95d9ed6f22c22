/*
 * Carries a patch's context and content map, plus the callbacks that the constructor reads once
 * from a ReadWriteSet snapshot.
 */
package com.wa.sdk.wa.hotupdate.patch;

import android.content.Context;

import java.util.HashMap;

public class PatchParam {
    public Context context;
    public HashMap<String, Object> contentMap;

    protected final Object[] callbacks;

    public PatchParam(ReadWriteSet<PatchCallback> callbacks) {
        this.callbacks = callbacks.getSnapshot();
    }
}
