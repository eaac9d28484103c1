/*
 * Passes My galleries' draft calls through to a DraftManager it makes once at construction.
 */
package com.tortatix.app.picisx.ui.gallery;

import android.content.Context;

import com.tortatix.app.picisx.model.Draft;

import java.util.List;

/**
 * The drafts of DraftManager under the names My galleries uses.
 */
public class GalleryManager {
    private final DraftManager draftManager;

    private GalleryManager(Context context) {
        draftManager = DraftManager.getInstance(context);
    }

    /**
     * Each call makes a new GalleryManager; all instances read the same drafts file.
     */
    public static GalleryManager getInstance(Context context) {
        return new GalleryManager(context);
    }

    public List<Draft> getDrafts(Context context) {
        return draftManager.getDrafts();
    }

    public void removeDraft(String key) {
        draftManager.remove(key);
    }
}
