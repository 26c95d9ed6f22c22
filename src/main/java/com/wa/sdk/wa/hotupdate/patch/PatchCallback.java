package com.wa.sdk.wa.hotupdate.patch;

/**
 * A callback a patch run hands to its patches through {@link PatchParam}.
 */
public interface PatchCallback {
}
