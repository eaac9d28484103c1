/*
 * Click listener that calls MessageFragment.onInputClick. While the keyboard is open it replaces
 * the back action on the top bar badge, so a tap hides the keyboard.
 */
package com.tortatix.app.picisx.ui.message;

import android.view.View;

final class InputClickListener implements View.OnClickListener {
    private final MessageFragment fragment;

    private InputClickListener(MessageFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MessageFragment fragment) {
        return new InputClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onInputClick(view);
    }
}
