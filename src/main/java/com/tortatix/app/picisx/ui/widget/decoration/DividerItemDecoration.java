/*
 * Forwards the context and orientation unchanged to the recycler DividerItemDecoration, so both
 * names behave identically.
 */
package com.tortatix.app.picisx.ui.widget.decoration;

import android.content.Context;

/**
 * {@link com.tortatix.app.picisx.ui.widget.recycler.DividerItemDecoration} under the package some
 * screens import.
 */
public class DividerItemDecoration extends com.tortatix.app.picisx.ui.widget.recycler.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
