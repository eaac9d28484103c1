/*
 * Forwards a click on a view inside a message row to MessageFragment.onItemAction, with the row
 * position; instances come only from create.
 */
package com.tortatix.app.picisx.ui.message;

import android.view.View;

final class AdapterItemClickListener implements ItemClickListener {
    private final MessageFragment fragment;

    private AdapterItemClickListener(MessageFragment fragment) {
        this.fragment = fragment;
    }

    public static ItemClickListener create(MessageFragment fragment) {
        return new AdapterItemClickListener(fragment);
    }

    @Override
    public void onItemClick(View view, int position) {
        fragment.onItemAction(view, position);
    }
}
