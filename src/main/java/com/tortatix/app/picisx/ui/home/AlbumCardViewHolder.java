/*
 * Holds the views of one album card, looked up by id once per holder so the adapter can fill the
 * public fields on every bind. Taps on the cover, favor, like, reply and share views go through
 * small per-view listener classes to the matching on*Click method. Each method reports
 * getAdapterPosition() and the tapped view to the AlbumItemListener, which tells the actions apart
 * by the view. A view of another type under one of these ids throws ClassCastException in the
 * constructor.
 */
package com.tortatix.app.picisx.ui.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.image.PicIsXDraweeView;
import com.tortatix.app.picisx.ui.widget.CardCheckedLayout;

public class AlbumCardViewHolder extends RecyclerView.ViewHolder {
    public View cardTop;
    public View cardBottom;
    public View divider;
    public View topDivider;
    public View bottomDivider;

    public PicIsXDraweeView imageView;
    public TextView briefView;
    public ImageView typeIcon;
    public SimpleDraweeView avatarView;
    public TextView userNameView;
    public TextView timelineView;
    public ImageView shareView;
    public CardCheckedLayout replyView;
    public CardCheckedLayout favorView;
    public CardCheckedLayout likeView;
    public LinearLayout albumLayout;

    /**
     * May be null; only onImageClick calls it without a check, and the other four taps are dropped
     * when it is null.
     */
    private AlbumItemListener itemListener;

    public void recycle() {
    }

    public AlbumCardViewHolder(View itemView, AlbumItemListener itemListener) {
        super(itemView);
        cardTop = itemView.findViewById(R.id.card_top);
        avatarView = (SimpleDraweeView) itemView.findViewById(R.id.card_avatar);
        userNameView = (TextView) itemView.findViewById(R.id.card_user_name);
        timelineView = (TextView) itemView.findViewById(R.id.card_timeline);
        shareView = (ImageView) itemView.findViewById(R.id.card_share);
        briefView = (TextView) itemView.findViewById(R.id.card_brief);
        cardBottom = itemView.findViewById(R.id.card_bottom);
        imageView = (PicIsXDraweeView) itemView.findViewById(R.id.card_img);
        typeIcon = (ImageView) itemView.findViewById(R.id.card_type);
        replyView = (CardCheckedLayout) itemView.findViewById(R.id.card_reply);
        favorView = (CardCheckedLayout) itemView.findViewById(R.id.card_favor);
        likeView = (CardCheckedLayout) itemView.findViewById(R.id.card_like);
        divider = itemView.findViewById(R.id.divider);
        albumLayout = (LinearLayout) itemView.findViewById(R.id.album_card_layout);
        topDivider = itemView.findViewById(R.id.top_divider);
        bottomDivider = itemView.findViewById(R.id.bottom_divider);

        this.itemListener = itemListener;

        imageView.setOnClickListener(CardImageClickListener.create(this));
        favorView.setOnClickListener(CardFavorClickListener.create(this));
        likeView.setOnClickListener(CardLikeClickListener.create(this));
        replyView.setOnClickListener(CardReplyClickListener.create(this));
        shareView.setOnClickListener(CardShareClickListener.create(this));
    }

    final void onImageClick(View view) {
        // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) while the item is being
        // removed or before a layout pass after a data change, so listeners can receive -1.
        itemListener.onItemClick(getAdapterPosition(), view);
    }

    final void onFavorClick(View view) {
        notifyItemClick(getAdapterPosition(), view, itemListener);
    }

    final void onLikeClick(View view) {
        notifyItemClick(getAdapterPosition(), view, itemListener);
    }

    final void onReplyClick(View view) {
        notifyItemClick(getAdapterPosition(), view, itemListener);
    }

    final void onShareClick(View view) {
        notifyItemClick(getAdapterPosition(), view, itemListener);
    }

    /**
     * Shared by the favor, like, reply and share handlers, so those taps do nothing when the
     * holder was built without a listener.
     */
    private void notifyItemClick(int position, View view, AlbumItemListener callback) {
        if (callback != null) {
            callback.onItemClick(position, view);
        }
    }
}
