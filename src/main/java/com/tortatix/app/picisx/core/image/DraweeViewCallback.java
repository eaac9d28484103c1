/*
 * Adapts LoadCallback so that a cache-check result from FrescoImageLoader goes straight to the
 * held PicIsXDraweeView's onCacheChecked; create is how callers get an instance.
 */
package com.tortatix.app.picisx.core.image;

final class DraweeViewCallback implements LoadCallback {
    private final PicIsXDraweeView view;

    private DraweeViewCallback(PicIsXDraweeView view) {
        this.view = view;
    }

    public static LoadCallback create(PicIsXDraweeView view) {
        return new DraweeViewCallback(view);
    }

    private static LoadCallback newInstance(PicIsXDraweeView view) {
        return new DraweeViewCallback(view);
    }

    @Override
    public void onResult(boolean result) {
        view.onCacheChecked(result);
    }
}
