package com.tortatix.app.picisx.ui.home;

import android.view.View;

/**
 * Receives the id of the clicked menu item along with the view.
 */
public interface OnMenuItemClickListener extends AlbumItemListener {
    void onItemClick(int itemId, View view);
}
