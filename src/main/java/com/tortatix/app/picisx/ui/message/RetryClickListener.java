/*
 * Click listener for the LoadingHelper retry screen. It calls MessageFragment.onRetry, which
 * reloads the first page of messages.
 */
package com.tortatix.app.picisx.ui.message;

import android.view.View;

final class RetryClickListener implements View.OnClickListener{
    private final MessageFragment fragment;

    private RetryClickListener(MessageFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MessageFragment fragment) {
        return new RetryClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onRetry(view);
    }
}
