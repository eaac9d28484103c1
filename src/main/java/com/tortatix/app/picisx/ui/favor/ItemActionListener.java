/*
 * Adapts the card adapter's AlbumItemListener callback to the fragment. It passes the position and
 * the clicked child view to handleItemAction, which picks the action by view id.
 */
package com.tortatix.app.picisx.ui.favor;

import android.view.View;

import com.tortatix.app.picisx.ui.home.AlbumItemListener;

final class ItemActionListener implements AlbumItemListener {
    private final AlbumFavorFragment fragment;

    private ItemActionListener(AlbumFavorFragment fragment) {
        this.fragment = fragment;
    }

    public static AlbumItemListener create(AlbumFavorFragment fragment) {
        return new ItemActionListener(fragment);
    }

    @Override
    public void onItemClick(int position, View view) {
        fragment.handleItemAction(position, view);
    }
}
