/*
 * Click listener for the empty view's button; it sends the fragment back home through goBackHome.
 */
package com.tortatix.app.picisx.ui.favor;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    /**
     * Fragment that receives the click, fixed at creation.
     */
    private final AlbumFavorFragment fragment;

    private BackClickListener(AlbumFavorFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(AlbumFavorFragment fragment) {
        return new BackClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.goBackHome(view);
    }
}
