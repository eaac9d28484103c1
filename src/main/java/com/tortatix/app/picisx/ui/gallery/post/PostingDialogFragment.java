/*
 * Shows a transparent dialog without a title, containing an animated loading image and one
 * negative button. The button's listener must be set through setNegativeListener before the view
 * is created, because onCreateView attaches whatever listener is stored at that moment. Setting it
 * later does not reach a view that already exists.
 */
package com.tortatix.app.picisx.ui.gallery.post;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortatix.app.picisx.R;

public class PostingDialogFragment extends DialogFragment {
    private ImageView loadingImage;
    private TextView negativeButton;
    private View.OnClickListener negativeListener;

    public void setNegativeListener(View.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate so that it is in place when the dialog window is built.
        setStyle(STYLE_NO_TITLE, R.style.Transparent_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so layout parameters on its root element are
        // not applied.
        View view = inflater.inflate(R.layout.dialog_post, null);
        loadingImage = (ImageView)view.findViewById(R.id.img);
        negativeButton = (TextView)view.findViewById(R.id.negative_button);
        Animation loading = AnimationUtils.loadAnimation(getActivity(),R.anim.loading_animation);
        loadingImage.startAnimation(loading);
        negativeButton.setOnClickListener(negativeListener);
        return view;
    }


}
