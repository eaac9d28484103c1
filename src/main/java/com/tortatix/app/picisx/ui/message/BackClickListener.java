/*
 * Click listener that calls MessageFragment.onBackClick. adjustInputBar puts it on the top bar
 * badge when the keyboard closes, so the badge acts as back.
 */
package com.tortatix.app.picisx.ui.message;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    private final MessageFragment fragment;

    private BackClickListener(MessageFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MessageFragment fragment) {
        return new BackClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onBackClick(view);
    }
}
