package com.tortatix.app.picisx.ui.widget.decoration;

import android.content.Context;

/**
 * {@link com.tortatix.app.picisx.ui.widget.recycler.GridSpacingDecoration} under the package some
 * screens import.
 */
public class GridSpacingDecoration extends com.tortatix.app.picisx.ui.widget.recycler.GridSpacingDecoration {

    public GridSpacingDecoration(Context context, int hSpacingPx, int vSpacingPx) {
        super(context, hSpacingPx, vSpacingPx);
    }
}
