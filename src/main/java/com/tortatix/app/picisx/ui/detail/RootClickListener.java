/*
 * CommentPanel builds one each time a layout shows the keyboard open and posts it on its bus; a
 * click asks the panel to hide the comment field's soft input.
 */
package com.tortatix.app.picisx.ui.detail;

import android.view.View;

// Hides the soft keyboard when the album root is tapped
final class RootClickListener implements View.OnClickListener {
    private final CommentPanel panel;

    private RootClickListener(CommentPanel panel) {
        this.panel = panel;
    }

    public static View.OnClickListener forPanel(CommentPanel commentPanel) {
        return new RootClickListener(commentPanel);
    }

    @Override
    public void onClick(View view) {
        CommentPanel.dispatchHideKeyboard(panel, view);
    }
}
