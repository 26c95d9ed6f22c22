/*
 * Backed by a CopyOnWriteArraySet, so getSnapshot returns an array that later changes to the set
 * do not affect.
 */
package com.wa.sdk.wa.hotupdate.patch;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A thread-safe set read as snapshots.
 */
public class ReadWriteSet<E> {

    private final Set<E> mElements = new CopyOnWriteArraySet<>();

    public Object[] getSnapshot() {
        return mElements.toArray();
    }
}
