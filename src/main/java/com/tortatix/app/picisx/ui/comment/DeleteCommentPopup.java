/*
 * Builds a full-width popup menu from menu_comment_delete with a delete button, which calls the
 * caller's listener, and a cancel button. Cancel and a release above the menu both dismiss the
 * popup. Both go through DeleteCancelClickListener and DeleteCommentTouchListener, which call back
 * into the package-private onCancelClick and onOutsideTouch.
 */
package com.tortatix.app.picisx.ui.comment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortatix.app.picisx.R;

/**
 * 删除评论菜单
 */
public class DeleteCommentPopup extends PopupWindow {

    private View contentView;
    private TextView deleteButton;
    private TextView cancelButton;

    public DeleteCommentPopup(final Activity context, View.OnClickListener deleteListener) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.menu_comment_delete, null);
        deleteButton = (TextView) contentView.findViewById(R.id.delete_comment);
        deleteButton.setOnClickListener(deleteListener);
        cancelButton = (TextView) contentView.findViewById(R.id.cancel);
        // The cancel handler needs this popup, so it is wired here rather than taken from the
        // caller.
        cancelButton.setOnClickListener(DeleteCancelClickListener.of(this));
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup with a background drawable set lets the back key dismiss the window.
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xFFD7D7D7);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.Animation_AppCompat_DropDownUp);
        contentView.setOnTouchListener(DeleteCommentTouchListener.of(this));
    }

    final void onCancelClick(View v) {
        dismiss();

    }

    /**
     * Event coordinates are relative to contentView, so only a release above the top of
     * comment_menu dismisses. With the menu top at 400, a release at y 120 dismisses and one at y
     * 450 does not. Returning true makes the content view consume every touch.
     */
    final boolean onOutsideTouch(View v, MotionEvent event) {
        int touchY = (int) event.getY();
        int top = contentView.findViewById(R.id.comment_menu).getTop();
        if (event.getAction() == MotionEvent.ACTION_UP && touchY < top) {
            dismiss();
        }
        return true;
    }
}
