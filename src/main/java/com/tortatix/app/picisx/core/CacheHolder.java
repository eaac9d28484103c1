/*
 * Contract for objects that take an arbitrary cache value and expose an int-keyed SparseArray of
 * TaggedPair entries.
 */
package com.tortatix.app.picisx.core;

import android.util.SparseArray;

import com.tortatix.app.picisx.bus.TaggedPair;

public interface CacheHolder {
    public void setCache(Object arg);

    SparseArray<TaggedPair> getCache();
}
