/*
 * Shows a full-screen tip dialog that closes when its confirm view is tapped.
 */
package com.tortatix.app.picisx.ui.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortatix.app.picisx.R;
import com.tortatix.customview.util.LogUtils;

public class TipSlideDialogFragment extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_tip_message_slide, container);
        view.findViewById(R.id.tip_scroll_confirm).setOnClickListener(this::onConfirmClick);

        return view;
    }

    final void onConfirmClick(View view) {
        dismissSafely();
    }

    /**
     * Skips dismissal once detached, dismisses with state loss allowed so a tap after state saving
     * still closes it, and logs any exception instead of letting it propagate.
     */
    private void dismissSafely() {
        try {
            if (!isDetached()) {
                dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            LogUtils.error("TipScrollDialogFragment", e);
        }
    }
}
