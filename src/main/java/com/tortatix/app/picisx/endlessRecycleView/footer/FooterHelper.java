/*
 * Shows and updates a LoadingFooter at the bottom of a RecyclerView whose adapter is an
 * EndlessRecyclerAdapter. showFooter reuses the adapter's footer or creates and adds one. It then
 * sets the footer's state, wires the retry click for NetWorkError and scrolls to the end.
 * getFooterState and setFooterState read and write that same footer. Each method does nothing, or
 * reports Normal, when the adapter is missing or of another type.
 */
package com.tortatix.app.picisx.endlessRecycleView.footer;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tortatix.app.picisx.endlessRecycleView.EndlessRecyclerAdapter;
import com.tortatix.app.picisx.endlessRecycleView.weight.LoadingFooter;

/**
 * 管理列表“加载更多”页脚的工具类。
 */
public class FooterHelper {

    /**
     * Requires a non-null recyclerView; the activity check stops a footer being built or changed
     * while the screen is finishing.
     */
    public static void showFooter(final Activity activity, RecyclerView recyclerView, int pageSize, LoadingFooter.State state, View.OnClickListener onClickListener){
        if (activity == null || activity.isFinishing()) return;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || !(adapter instanceof EndlessRecyclerAdapter)) return;
        EndlessRecyclerAdapter endlessRecyclerAdapter = (EndlessRecyclerAdapter) adapter;
        if (endlessRecyclerAdapter.getFooterCount() > 0) {
            // Assumes any footer in the adapter is a LoadingFooter; another view type would throw
            // ClassCastException here.
            LoadingFooter footer = (LoadingFooter) endlessRecyclerAdapter.getFooter();
            footer.setState(state);
            // The listener is attached after setState because applyState clears the click listener
            // for every state except NetWorkError.
            if (state == LoadingFooter.State.NetWorkError) {
                footer.setOnClickListener(onClickListener);
            }
            // An existing footer keeps the current scroll position for TheEnd, while a newly added
            // footer always scrolls to the adapter's last position.
            if (state != LoadingFooter.State.TheEnd)
                recyclerView.scrollToPosition(endlessRecyclerAdapter.getItemCount() - 1);
        } else {
            LoadingFooter loadingFooter = new LoadingFooter(activity);
            loadingFooter.setState(state);
            if (state == LoadingFooter.State.NetWorkError) {
                loadingFooter.setOnClickListener(onClickListener);
            }
            endlessRecyclerAdapter.addFooter(loadingFooter);
            recyclerView.scrollToPosition(endlessRecyclerAdapter.getItemCount() - 1);
        }
    }

    public static LoadingFooter.State getFooterState(RecyclerView recyclerView){
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || !(adapter instanceof EndlessRecyclerAdapter)) return LoadingFooter.State.Normal;
        return (((EndlessRecyclerAdapter)adapter).getFooterCount() > 0) ? ((LoadingFooter) ((EndlessRecyclerAdapter)adapter).getFooter()).getState() : LoadingFooter.State.Normal;
    }

    public static void setFooterState(RecyclerView recyclerView, LoadingFooter.State state){
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || !(adapter instanceof EndlessRecyclerAdapter)) return;
        if (((EndlessRecyclerAdapter)adapter).getFooterCount() > 0) {
            ((LoadingFooter) ((EndlessRecyclerAdapter)adapter).getFooter()).setState(state);
        }
    }
}
