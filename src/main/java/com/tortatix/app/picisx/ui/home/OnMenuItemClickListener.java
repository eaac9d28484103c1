package com.tortatix.app.picisx.ui.home;

import android.view.View;

/**
 * Receives the adapter position of the clicked card along with the view.
 */
public interface OnMenuItemClickListener extends AlbumItemListener {
    void onItemClick(int position, View view);
}
