/*
 * Positions run headers first, then the inner adapter's items, then footers. With 2 headers, 10
 * items and 1 footer, positions 0-1 are headers, 2-11 map to inner 0-9, and 12 is the footer.
 * getItemViewType gives headers and footers their own negative types, onCreateViewHolder
 * recognises them by range and wraps the stored view, and every other type goes to the inner
 * adapter.
 */
package com.tortatix.app.picisx.endlessRecycleView;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list adapter and adds header views before its items and footer views after them.
 * Changes reported by the inner adapter are passed on at the shifted positions.
 */
public class EndlessRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** View types of headers and footers; the index of the view is added to them. */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    /**
     * MIN_VALUE/2 is -1073741824. Header types count up from MIN_VALUE and footer types from here.
     * Inner view types must stay out of both ranges, or onCreateViewHolder would take them for
     * headers or footers.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE / 2;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> innerAdapter;
    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();

    /**
     * The RecyclerView observes only this wrapper, so inner changes are re-reported here with
     * positions shifted by the current header count.
     */
    private final RecyclerView.AdapterDataObserver innerObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Moves are reported one item at a time, each shifted by the header count. With 2
            // headers, a single item moved from inner 3 to inner 5 is reported as 5 to 7.
            int headers = getHeaderCount();
            for (int i = 0; i < itemCount; i++) {
                notifyItemMoved(fromPosition + headers + i, toPosition + headers + i);
            }
        }
    };

    @SuppressWarnings("unchecked")
    public EndlessRecyclerAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
        // Without this registration, notify calls on the inner adapter would never reach the
        // RecyclerView.
        innerAdapter.registerAdapterDataObserver(innerObserver);
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }

    public void addHeaderView(View header) {
        headerViews.add(header);
        // The new header is the last one, at outer position size-1, and shifts every item and
        // footer down by one.
        notifyItemInserted(headerViews.size() - 1);
    }

    public void addFooterView(View footer) {
        footerViews.add(footer);
        // The footer list already holds the new view, so getItemCount() - 1 is its position at the
        // very end.
        notifyItemInserted(getItemCount() - 1);
    }

    /** Same as {@link #addFooterView(View)}. */
    public void addFooter(View footer) {
        addFooterView(footer);
    }

    /** Removes the view from the headers or the footers. */
    public void removeView(View view) {
        int index = headerViews.indexOf(view);
        if (index >= 0) {
            headerViews.remove(index);
            // A header's index in the list is also its outer position.
            notifyItemRemoved(index);
            return;
        }
        index = footerViews.indexOf(view);
        if (index >= 0) {
            footerViews.remove(index);
            // A footer's outer position is the header count plus the inner items plus its index: 1
            // header, 5 items and footer index 0 give 6.
            notifyItemRemoved(getHeaderCount() + innerAdapter.getItemCount() + index);
        }
    }

    /** The first header, or null. */
    public View getHeaderView() {
        return headerViews.isEmpty() ? null : headerViews.get(0);
    }

    /** The first footer, or null. */
    public View getFooterView() {
        return footerViews.isEmpty() ? null : footerViews.get(0);
    }

    /** Same as {@link #getFooterView()}. */
    public View getFooter() {
        return getFooterView();
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    public boolean isHeader(int position) {
        return position >= 0 && position < getHeaderCount();
    }

    public boolean isFooter(int position) {
        return position >= getHeaderCount() + innerAdapter.getItemCount() && position < getItemCount();
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + innerAdapter.getItemCount() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            // Header 0 gets MIN_VALUE and header 1 gets MIN_VALUE+1. A distinct type per header
            // keeps each holder tied to its own view.
            return TYPE_HEADER + position;
        }
        int innerCount = innerAdapter.getItemCount();
        int innerPosition = position - getHeaderCount();
        // innerPosition is not negative here, because headers returned above.
        if (innerPosition < innerCount) {
            return innerAdapter.getItemViewType(innerPosition);
        }
        // The footer index is innerPosition - innerCount: with 10 items, the first footer gets
        // TYPE_FOOTER + 0.
        return TYPE_FOOTER + innerPosition - innerCount;
    }

    @Override
    public long getItemId(int position) {
        int innerPosition = position - getHeaderCount();
        if (innerPosition >= 0 && innerPosition < innerAdapter.getItemCount()) {
            return innerAdapter.getItemId(innerPosition);
        }
        // Headers and footers have no stable id.
        return RecyclerView.NO_ID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The type minus TYPE_HEADER gives back the header index, the inverse of getItemViewType;
        // footers work the same way below.
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headerViews.size()) {
            return new FixedViewHolder(headerViews.get(viewType - TYPE_HEADER));
        }
        if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + footerViews.size()) {
            return new FixedViewHolder(footerViews.get(viewType - TYPE_FOOTER));
        }
        // Any type outside both ranges belongs to the inner adapter.
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int innerPosition = position - getHeaderCount();
        if (innerPosition >= 0 && innerPosition < innerAdapter.getItemCount()) {
            innerAdapter.onBindViewHolder(holder, innerPosition);
        } else {
            // Headers and footers take the whole row of a staggered grid.
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // Only a staggered grid has full span; other layout managers' params are left as they
            // are.
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            }
        }
    }

    /** Holds a header or footer view, which spans the list's width unless it has its own size. */
    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View view) {
            super(view);
            // Params are added only when missing, so a view that already has its own size keeps
            // it.
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
