/*
 * Callback for clicks on views inside a list row, given that row's position.
 */
package com.tortatix.app.picisx.ui.message;

import android.view.View;

public interface ItemClickListener {

    void onItemClick(View view, int position);
}
