/*
 * Forwards a click on the delete popup's cancel button to DeleteCommentPopup.onCancelClick, which
 * dismisses the popup; instances are created only through the static of factory.
 */
package com.tortatix.app.picisx.ui.comment;

import android.view.View;

final class DeleteCancelClickListener implements View.OnClickListener {
    private final DeleteCommentPopup popup;

    private DeleteCancelClickListener(DeleteCommentPopup popup) {
        this.popup = popup;
    }

    public static View.OnClickListener of(DeleteCommentPopup popup) {
        return new DeleteCancelClickListener(popup);
    }

    @Override
    public void onClick(View v) {
        popup.onCancelClick(v);
    }
}
