package com.tortatix.app.picisx.core.image;

import rx.functions.Action1;

/**
 * Forwards every emitted event unchanged to handleEvent, and keeps the view alive as long as
 * the action is referenced.
 */
final class ViewFailureAction implements Action1 {
    private final PicIsXDraweeView view;

    private ViewFailureAction(PicIsXDraweeView view) {
        this.view = view;
    }

    public static Action1 create(PicIsXDraweeView view) {
        return new ViewFailureAction(view);
    }

    private static Action1 newInstance(PicIsXDraweeView view) {
        return new ViewFailureAction(view);
    }

    @Override
    public void call(Object event) {
        view.handleEvent(event);
    }
}
