/*
 * Passes a click to the confirm handler of the TipScrollDialogFragment it was created for; that
 * fragment is kept in a final field for the listener's lifetime.
 */
package com.tortatix.app.picisx.ui.detail;

import android.view.View;

final class TipClickListener implements View.OnClickListener {
    private final TipScrollDialogFragment fragment;

    private TipClickListener(TipScrollDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener forFragment(TipScrollDialogFragment fragment) {
        return new TipClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onConfirmClick(view);
    }
}
