/*
 * Sends every touch on the copy popup's content view to CopyCommentPopup.onOutsideTouch and
 * returns its result, which is always true; instances are created only through of.
 */
package com.tortatix.app.picisx.ui.comment;

import android.view.MotionEvent;
import android.view.View;

final class CopyCommentTouchListener implements View.OnTouchListener {
    private final CopyCommentPopup popup;

    private CopyCommentTouchListener(CopyCommentPopup popup) {
        this.popup = popup;
    }

    public static View.OnTouchListener of(CopyCommentPopup popup) {
        return new CopyCommentTouchListener(popup);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return popup.onOutsideTouch(v, event);
    }
}
