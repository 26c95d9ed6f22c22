/*
 * Contract for applying a patch described by a PatchParam; implementations may throw any
 * Throwable.
 */
package com.wa.sdk.wa.hotupdate.patch;

public interface IPatch {

    void handlePatch(PatchParam patchParam) throws Throwable;
}
