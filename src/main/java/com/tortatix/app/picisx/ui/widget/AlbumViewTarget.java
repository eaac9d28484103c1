/*
 * Receives Glide's decoded drawable and marks the view as showing, ignoring the transition
 * animation.
 */
package com.tortatix.app.picisx.ui.widget;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

/**
 * Glide target that shows a loaded album image in a CompositeAlbumView.
 */
public class AlbumViewTarget extends ViewTarget<CompositeAlbumView, GlideDrawable> {

    public AlbumViewTarget(CompositeAlbumView view) {
        super(view);
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
        view.setImageDrawable(resource);
        // The status is set after the drawable, so the view switches to its shown state with the
        // image already in place.
        view.setStatue(CompositeAlbumView.STATUS_SHOW);
    }
}
