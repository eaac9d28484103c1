package com.tortatix.app.picisx.endlessRecycleView;

import android.support.v7.widget.RecyclerView;

/**
 * {@link EndlessRecyclerAdapter} under the name some screens use.
 */
public class EndlessWrapperAdapter extends EndlessRecyclerAdapter {

    public EndlessWrapperAdapter(RecyclerView.Adapter innerAdapter) {
        super(innerAdapter);
    }
}
