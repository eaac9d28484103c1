/*
 * Single-method callback that hands a View to its implementer.
 */
package com.tortatix.app.picisx.endlessRecycleView;

import android.view.View;

public interface ViewCallback {
    void onView(View view);
}
