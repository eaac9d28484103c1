/*
 * Callbacks around the footer's visibility, each given the footer view, its loading image and
 * text, and whether more data is expected.
 */
package com.tortatix.app.picisx.ui.widget.recycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public interface FootViewListener {
    void onShow(View footView,ImageView loadingImg,TextView loadingTv, boolean hasMore);
    void onShown(View footView,ImageView loadingImg,TextView loadingTv, boolean hasMore);
    void onHide(View footView,ImageView loadingImg,TextView loadingTv, boolean hasMore);
}
