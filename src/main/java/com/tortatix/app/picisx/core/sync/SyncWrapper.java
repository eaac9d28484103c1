package com.tortatix.app.picisx.core.sync;

/**
 * getKey must stay the same for one logical item, because it forms the persisted key.
 */
public interface SyncWrapper {
    int getKey();
    /**
     * This output is what gets persisted and later parsed back.
     */
    String toJson();
    /**
     * Prefix of the persisted key; null lets DirtyManager pick it from the class.
     */
    String getTag();
}
