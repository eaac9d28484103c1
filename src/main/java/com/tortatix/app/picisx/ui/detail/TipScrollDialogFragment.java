/*
 * Full-screen dialog showing the scroll tip layout with one confirm button, whose listener comes
 * from TipClickListener.forFragment; onConfirmClick closes it through dismissSafely.
 */
package com.tortatix.app.picisx.ui.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortatix.app.picisx.R;
import com.tortatix.customview.util.Logger;

public class TipScrollDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_tip_scroll, container);
        final View confirm = rootView.findViewById(R.id.tip_scroll_confirm);
        confirm.setOnClickListener(TipClickListener.forFragment(this));
        return rootView;
    }

    final void onConfirmClick(View v) {
        dismissSafely();
    }

    /**
     * Same guard as TipMobileLoadDialog: skipped when detached, dismissed allowing state loss, and
     * any exception logged rather than thrown.
     */
    private void dismissSafely() {
        try {
            if (!isDetached()) {
                dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            Logger.error("TipScrollDialogFragment", e);
        }
    }

}
