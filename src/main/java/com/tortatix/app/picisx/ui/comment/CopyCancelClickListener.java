/*
 * Forwards a click on the copy popup's cancel button to CopyCommentPopup.onCancelClick, which
 * dismisses the popup; the private constructor makes the static of factory the only way to create
 * one.
 */
package com.tortatix.app.picisx.ui.comment;

import android.view.View;

final class CopyCancelClickListener implements View.OnClickListener {
    private final CopyCommentPopup popup;

    private CopyCancelClickListener(CopyCommentPopup popup) {
        this.popup = popup;
    }

    public static View.OnClickListener of(CopyCommentPopup popup) {
        return new CopyCancelClickListener(popup);
    }


    @Override
    public void onClick(View v) {
        popup.onCancelClick(v);
    }
}
