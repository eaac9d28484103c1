/*
 * A single-method callback, so a lambda can serve as an album card's click handler.
 */
package com.tortatix.app.picisx.ui.home;

import android.view.View;

/**
 * Receives a click on one of an album card's views, with the card's adapter position.
 */
public interface AlbumItemListener {
    void onItemClick(int position, View view);
}
