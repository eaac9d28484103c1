/*
 * Fields come in alias groups that all end up naming the same view. root, divider, title, badge
 * and cover come from ViewHolder; the rest are extra names. link merges each group by taking the
 * first non-null of two fields and assigning it to every name. applyStyle then needs the merged
 * back arrow, title, left text, right image and right text to be non-null.
 */
package com.tortatix.app.picisx.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortatix.app.picisx.R;

/**
 * The host's top bar (R.layout.activity_title_template) under every name its users give the same
 * views. It is a ViewHolder, so fragments that take a ViewHolder get it too. A host fills one set
 * of names and calls link(), which fills the rest.
 */
public class TitleBarViews extends ViewHolder {
    /** root */
    public View backgroundLayout;
    /** divider */
    public View topBar;
    /**
     * Left-side text; link fills it from tv_top_left inside topBar when the host set no
     * leftTextView.
     */
    public TextView leftTextView, leftButton;
    /** title */
    public TextView titleTextView, titleText, titleView, textTopCenter;
    /** badge: the back arrow */
    public ImageView backImageView, backButton;
    /** cover: the right image */
    public ImageView rightImageView;
    /**
     * link always sets this to the right image view, replacing anything the host put here.
     */
    public View rightView;
    public TextView rightTextView, rightText, textTopRight, rightButton;

    public TitleBarViews link() {
        // either prefers its first argument, so a ViewHolder field the host set wins over the
        // alias. For the title only title and titleTextView are consulted, so a view set only as
        // titleText, titleView or textTopCenter is overwritten.
        root = backgroundLayout = either(root, backgroundLayout);
        divider = topBar = either(divider, topBar);
        title = titleTextView = titleText = titleView = textTopCenter = either(title, titleTextView);
        badge = backImageView = backButton = either(badge, backImageView);
        cover = rightImageView = either(cover, rightImageView);
        rightView = rightImageView;
        // The fallback lookups search inside topBar, which at this point holds divider or topBar.
        // That view must therefore be set and contain these ids.
        leftTextView = leftButton = either(leftTextView, (TextView) topBar.findViewById(R.id.tv_top_left));
        rightTextView = rightText = textTopRight = rightButton =
            either(rightTextView, (TextView) topBar.findViewById(R.id.text_top_right));
        return this;
    }

    /**
     * Puts the bar back into the template's look: back arrow and title shown, the left text and
     * both right views hidden.
     */
    public void applyStyle() {
        backImageView.setVisibility(View.VISIBLE);
        titleTextView.setVisibility(View.VISIBLE);
        leftTextView.setVisibility(View.GONE);
        rightImageView.setVisibility(View.GONE);
        rightTextView.setVisibility(View.GONE);
    }

    /**
     * Returns first unless it is null; if both are null the result is null.
     */
    private static <T> T either(T first, T second) {
        return first != null ? first : second;
    }
}
