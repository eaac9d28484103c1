/*
 * Click listener that calls MessageFragment.onCancelInputClick. adjustInputBar puts it on the top
 * bar divider while the keyboard is open, so a tap there hides the keyboard.
 */
package com.tortatix.app.picisx.ui.message;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    private final MessageFragment fragment;

    private CancelClickListener(MessageFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MessageFragment fragment) {
        return new CancelClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onCancelInputClick(view);
    }
}
