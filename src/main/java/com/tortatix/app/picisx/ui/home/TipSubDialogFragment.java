/*
 * Shows a full-screen tip dialog that closes when either of its two views is tapped, or three
 * seconds after show is called. Every path ends in dismissSafely, which skips a detached fragment,
 * dismisses while allowing state loss and logs any exception instead of throwing it.
 */
package com.tortatix.app.picisx.ui.home;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortatix.app.picisx.R;
import com.tortatix.customview.util.Logger;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class TipSubDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built, for the full-screen theme
        // to apply.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
    }

    @Override
    @android.support.annotation.Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_tip_sub, container);
        rootView.findViewById(R.id.tip_sub1).setOnClickListener(v -> onTipSub1Click(v));
        rootView.findViewById(R.id.tip_sub2).setOnClickListener(v -> onTipSub2Click(v));
        return rootView;
    }

    private void onTipSub1Click(View view) {
        dismissSafely();
    }

    final void onTipSub2Click(View view) {
        dismissSafely();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The timer starts only after the dialog has been shown. observeOn moves the dismissal
        // onto the main thread.
        super.show(manager, tag);
        // Dismisses the tip automatically after three seconds.
        Observable.just(true)
                .delay(3L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> dismissAfterDelay(value));
    }

    private void dismissAfterDelay(Boolean value) {
        // This is checked again in dismissSafely, so the guard holds on both paths.
        if (!isDetached()) {
            dismissSafely();
        }
    }

    private void dismissSafely() {
        try {
            if (!isDetached()) {
                // The state-loss variant avoids the exception a plain dismiss throws once the host
                // has saved its state.
                dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            Logger.error("TipSubDialogFragment", e);
        }
    }
}
