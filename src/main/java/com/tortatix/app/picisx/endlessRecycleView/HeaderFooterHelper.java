/*
 * Static helpers that act only when the RecyclerView's adapter is an EndlessRecyclerAdapter. With
 * any other adapter or none, add and remove do nothing and the position methods return the
 * holder's position unchanged. Adding happens only when the count is zero, so repeated calls do
 * not stack views. Removing drops the view from getHeaderView or getFooterView, and only when the
 * count is positive.
 */
package com.tortatix.app.picisx.endlessRecycleView;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Helper methods for adding and removing a header and footer.
 */
public class HeaderFooterHelper {

	public static void addHeader(RecyclerView recyclerView, View headerView) {
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter != null && adapter instanceof EndlessRecyclerAdapter) {
			EndlessRecyclerAdapter endlessRecyclerAdapter = (EndlessRecyclerAdapter)
							adapter;
			if (endlessRecyclerAdapter.getHeaderCount() == 0) {
				endlessRecyclerAdapter.addHeaderView(headerView);
			}
		}
	}

	public static void addFooter(RecyclerView recyclerView, View footerView) {
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter != null && adapter instanceof EndlessRecyclerAdapter) {
			EndlessRecyclerAdapter endlessRecyclerAdapter = (EndlessRecyclerAdapter)
					adapter;
			if (endlessRecyclerAdapter.getFooterCount() == 0) {
				endlessRecyclerAdapter.addFooterView(footerView);
			}
		}
	}

	public static void removeFooter(RecyclerView recyclerView) {
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter != null && adapter instanceof EndlessRecyclerAdapter) {
			EndlessRecyclerAdapter endlessRecyclerAdapter = (EndlessRecyclerAdapter)
					adapter;
			if (endlessRecyclerAdapter.getFooterCount() > 0) {
				View footerView = endlessRecyclerAdapter.getFooterView();
				endlessRecyclerAdapter.removeView(footerView);
			}
		}
	}

	public static void removeHeader(RecyclerView recyclerView) {
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter != null && adapter instanceof EndlessRecyclerAdapter) {
			EndlessRecyclerAdapter endlessRecyclerAdapter = (EndlessRecyclerAdapter)
					adapter;
			if (endlessRecyclerAdapter.getHeaderCount() > 0) {
				View view = endlessRecyclerAdapter.getHeaderView();
				endlessRecyclerAdapter.removeView(view);
			}
		}
	}

	public static int getLayoutPositionWithoutHeader(RecyclerView recyclerView,
			RecyclerView.ViewHolder holder) {
		final RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter != null && adapter instanceof EndlessRecyclerAdapter) {
			final EndlessRecyclerAdapter endlessRecyclerAdapter = (EndlessRecyclerAdapter) adapter;
			final int header = endlessRecyclerAdapter.getHeaderCount();
			if (header > 0) {
				// With one header, layout position 5 becomes 4; the header's own position 0
				// becomes -1.
				return holder.getLayoutPosition() - header;
			}
		}
		return holder.getLayoutPosition();
	}

	public static int getAdapterPositionWithoutHeader(RecyclerView recyclerView,
			RecyclerView.ViewHolder holder) {
		final RecyclerView.Adapter adapter = recyclerView.getAdapter();
		if (adapter != null && adapter instanceof EndlessRecyclerAdapter) {
			final EndlessRecyclerAdapter endlessRecyclerAdapter = (EndlessRecyclerAdapter) adapter;
			final int header = endlessRecyclerAdapter.getHeaderCount();
			if (header > 0) {
				// Same shift as above, but on the adapter position, which follows the adapter's
				// data even before a new layout pass.
				return holder.getAdapterPosition() - header;
			}
		}
		return holder.getAdapterPosition();
	}
}
