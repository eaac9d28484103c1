/*
 * Sends every touch on the delete popup's content view to DeleteCommentPopup.onOutsideTouch and
 * returns its result, which is always true; instances are created only through of.
 */
package com.tortatix.app.picisx.ui.comment;

import android.view.MotionEvent;
import android.view.View;

final class DeleteCommentTouchListener implements View.OnTouchListener {
    private final DeleteCommentPopup popup;

    private DeleteCommentTouchListener(DeleteCommentPopup popup) {
        this.popup = popup;
    }

    public static View.OnTouchListener of(DeleteCommentPopup popup) {
        return new DeleteCommentTouchListener(popup);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return popup.onOutsideTouch(v, event);
    }
}
