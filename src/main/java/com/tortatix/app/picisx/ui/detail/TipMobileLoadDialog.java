/*
 * Title-less dialog that AlbumDetailFragment shows for an image waiting on a click while
 * FeatureSwitches.autoPlayed is false. showFor keeps the clicked view weakly and shows the dialog;
 * the positive button sets both global switches and loads that image, while the negative button
 * only sets autoPlayed. Either button sets autoPlayed, so later pending clicks load directly
 * without this dialog.
 */
package com.tortatix.app.picisx.ui.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.image.PicIsXDraweeView;
import com.tortatix.app.picisx.core.util.FeatureSwitches;
import com.tortatix.app.picisx.util.CommonUtils;
import com.tortatix.app.picisx.bus.RxBus;
import com.tortatix.app.picisx.bus.TaggedPair;
import com.tortatix.customview.util.Logger;

import java.lang.ref.WeakReference;

public class TipMobileLoadDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Weak so an open dialog does not keep the clicked image view alive; null if the dialog was
     * shown without showFor.
     */
    private WeakReference<PicIsXDraweeView> viewRef;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Transparent_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_mobile_load, container);
        ((TextView) rootView.findViewById(R.id.message)).setText(R.string.tip_no_wifi);
        rootView.findViewById(R.id.positiveButton).setOnClickListener(this);
        rootView.findViewById(R.id.negativeButton).setOnClickListener(this);
        setCancelable(true);
        return rootView;
    }

    /**
     * Dismisses the dialog, logging instead of throwing if dismissing fails.
     */
    public void dismissSafely() {
        try {
            // Skips a detached dialog; dismissAllowingStateLoss avoids failing after state was
            // saved, and any exception still thrown is only logged.
            if (!isDetached()) {
                dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            Logger.error("TipScrollDialogFragment", e);
        }
    }

    public void showFor(FragmentManager fm, PicIsXDraweeView view) {
        this.viewRef = new WeakReference<>(view);
        show(fm, "TipMobileLoad");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positiveButton:
                FeatureSwitches.autoPlayed = true;
                // Both switches are set before loading, and tag 25 is posted whether or not the
                // view was still alive.
                FeatureSwitches.forceEnabled = true;
                if (!CommonUtils.isReferenceEmpty(viewRef)) {
                    viewRef.get().loadImage();
                }
                RxBus.getInstance().post(new TaggedPair(25));
                dismissSafely();
                break;
            case R.id.negativeButton:
                FeatureSwitches.autoPlayed = true;
                dismissSafely();
                break;
            default:
                break;
        }
    }


}
