/*
 * Holds the views of one comment row, filled by ViewInjector from the @ViewInject ids, and turns
 * taps and long presses on the row layout into ItemClickListener and ItemLongClickListener calls.
 * Listeners get the adapter position minus positionOffset, so a row at adapter position 3 with an
 * offset of 1 reports position 2.
 */
package com.tortatix.app.picisx.ui.comment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tortatix.app.picisx.R;
import com.tortatix.customview.util.ViewInject;
import com.tortatix.customview.util.ViewInjector;

/**
 * Title:评论布局
 */
public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    @ViewInject(id = R.id.comment_item)
    public LinearLayout item;
    @ViewInject(id = R.id.top_divider)
    public View topDivider;
    @ViewInject(id = R.id.top)
    public View top;
    @ViewInject(id = R.id.apply_user)
    public TextView applyUser;
    @ViewInject(id = R.id.user_header)
    public SimpleDraweeView userHeader;
    @ViewInject(id = R.id.comment_content)
    public TextView commentContent;
    @ViewInject(id = R.id.apply)
    public TextView apply;
    @ViewInject(id = R.id.apply_to)
    public TextView applyTo;
    @ViewInject(id = R.id.divider)
    public View divider;

    private ItemClickListener clickListener;
    /**
     * Count of rows ahead of the comments in the adapter; subtracted from every reported position.
     */
    private int positionOffset;

    private ItemLongClickListener longClickListener;

    public CommentViewHolder(View itemView, ItemClickListener clickListener, ItemLongClickListener longClickListener, int positionOffset) {
        super(itemView);
        // Injection has to run before the listeners are attached below, because item stays null
        // until the views are injected.
        ViewInjector.injectViews(this, itemView);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        this.positionOffset = positionOffset;
        item.setOnClickListener(this);
        item.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // While the row is being removed, getAdapterPosition returns RecyclerView.NO_POSITION
            // (-1), and the listener then receives -1 minus the offset.
            clickListener.onItemClick(v, getAdapterPosition() - positionOffset);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (longClickListener != null) {
            longClickListener.onItemLongClick(v, getAdapterPosition() - positionOffset);
        }
        // Returning true consumes the long press even with no listener, so the click listener does
        // not also fire for the same press.
        return true;
    }
}
