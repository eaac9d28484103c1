/*
 * Adapts LoadCallback to a PicIsXDraweeView: the cache-check result is passed, together with the
 * stored Context, to showClickPlaceholder. Each instance comes from create and holds its view and
 * context for as long as the callback is referenced.
 */
package com.tortatix.app.picisx.core.image;

import android.content.Context;

final class DraweeContextCallback implements LoadCallback {
    private final PicIsXDraweeView view;
    private final Context context;

    private DraweeContextCallback(PicIsXDraweeView view, Context context) {
        this.view = view;
        this.context = context;
    }

    public static LoadCallback create(PicIsXDraweeView view, Context context) {
        return new DraweeContextCallback(view, context);
    }

    private static LoadCallback newInstance(PicIsXDraweeView view, Context context) {
        return new DraweeContextCallback(view, context);
    }

    @Override
    public void onResult(boolean result) {
        view.showClickPlaceholder(context, result);
    }
}
