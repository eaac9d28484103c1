/*
 * Calls MessageFragment.adjustInputBar on every global layout pass of the fragment's root view.
 * That method reads keyboard visibility from a height difference and toggles the edit bar.
 */
package com.tortatix.app.picisx.ui.message;

import android.view.ViewTreeObserver;

final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final MessageFragment fragment;

    private GlobalLayoutListener(MessageFragment fragment) {
        this.fragment = fragment;
    }

    public static ViewTreeObserver.OnGlobalLayoutListener create(MessageFragment fragment) {
        return new GlobalLayoutListener(fragment);
    }

    @Override
    public void onGlobalLayout() {
        fragment.adjustInputBar();
    }
}
