package com.tortatix.app.picisx.endlessRecycleView.util;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tortatix.app.picisx.endlessRecycleView.footer.FooterHelper;
import com.tortatix.app.picisx.endlessRecycleView.weight.LoadingFooter;

/**
 * {@link FooterHelper} under the names some screens use.
 */
public class LoadingFooterHelper {

    /** Same as {@link FooterHelper#getFooterState(RecyclerView)}. */
    public static LoadingFooter.State getFooterState(RecyclerView recyclerView) {
        return FooterHelper.getFooterState(recyclerView);
    }

    /** Same as {@link FooterHelper#getFooterState(RecyclerView)}. */
    public static LoadingFooter.State getState(RecyclerView recyclerView) {
        return FooterHelper.getFooterState(recyclerView);
    }

    /** Same as {@link FooterHelper#getFooterState(RecyclerView)}. */
    public static LoadingFooter.State getFooterViewState(RecyclerView recyclerView) {
        return FooterHelper.getFooterState(recyclerView);
    }

    /** Same as {@link FooterHelper#showFooter}. */
    public static void setFooterState(Activity activity, RecyclerView recyclerView, int pageSize,
            LoadingFooter.State state, View.OnClickListener listener) {
        FooterHelper.showFooter(activity, recyclerView, pageSize, state, listener);
    }

    /** Same as {@link FooterHelper#showFooter}. */
    public static void setState(Activity activity, RecyclerView recyclerView, int pageSize,
            LoadingFooter.State state, View.OnClickListener listener) {
        FooterHelper.showFooter(activity, recyclerView, pageSize, state, listener);
    }

    /** Same as {@link FooterHelper#showFooter}. */
    public static void setFooterViewState(Activity activity, RecyclerView recyclerView, int pageSize,
            LoadingFooter.State state, View.OnClickListener listener) {
        FooterHelper.showFooter(activity, recyclerView, pageSize, state, listener);
    }

    /** Same as {@link FooterHelper#setFooterState(RecyclerView, LoadingFooter.State)}. */
    public static void updateFooterState(RecyclerView recyclerView, LoadingFooter.State state) {
        FooterHelper.setFooterState(recyclerView, state);
    }

    /** Same as {@link FooterHelper#setFooterState(RecyclerView, LoadingFooter.State)}. */
    public static void setState(RecyclerView recyclerView, LoadingFooter.State state) {
        FooterHelper.setFooterState(recyclerView, state);
    }

    /** Same as {@link FooterHelper#setFooterState(RecyclerView, LoadingFooter.State)}. */
    public static void updateFooterViewState(RecyclerView recyclerView, LoadingFooter.State state) {
        FooterHelper.setFooterState(recyclerView, state);
    }
}
