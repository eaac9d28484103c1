/*
 * Click listener for the loading helper's reload button; it calls onRetry, which reloads the first
 * page of favorites.
 */
package com.tortatix.app.picisx.ui.favor;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {
    private final AlbumFavorFragment fragment;

    private ReloadClickListener(AlbumFavorFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(AlbumFavorFragment fragment) {
        return new ReloadClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.onRetry(view);
    }
}
