/*
 * Binds the My galleries list, where one adapter position range covers two lists. Positions 0 to
 * drafts.size()-1 are drafts, and the rest are albums shifted down by drafts.size().
 * onBindViewHolder and CardHolder.onClick both apply this same split, so they have to change
 * together. With 2 drafts and 3 albums, position 3 is album 1. The caller owns both lists, adds
 * and removes items in them, and must notify the adapter afterwards. setEditMode is the only state
 * the adapter keeps itself.
 */
package com.tortatix.app.picisx.ui.contribution;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.image.ImageLoader;
import com.tortatix.app.picisx.model.Album;
import com.tortatix.app.picisx.model.Draft;
import com.tortatix.app.picisx.util.CommonUtils;
import com.tortatix.app.picisx.util.TimeUtils;

import java.util.List;

/**
 * My galleries: the drafts first, then the posted albums. A draft row's image edits it and its
 * tip posts it; an album row's image opens it and its tip shows the review note. The delete
 * buttons show in edit mode. Both lists are read live.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.CardHolder> {

    /**
     * Each method gets the index within its own list, never the adapter position, together with
     * the view that was tapped (the image, the tip or the delete button).
     */
    public interface OnCardActionListener {
        /**
         * A draft row's view was tapped; position indexes the drafts.
         */
        void onDraftClick(int position, View view);

        /**
         * An album row's view was tapped; position indexes the albums.
         */
        void onCardClick(int position, View view);
    }

    private final Context context;
    private final List<Album> albums;
    private final List<Draft> drafts;
    private final OnCardActionListener listener;
    /**
     * Read on every bind, so toggling it only takes effect through the full rebind in setEditMode.
     */
    private boolean editMode;

    public AlbumAdapter(Context context, List<Album> albums, List<Draft> drafts, OnCardActionListener listener) {
        this.context = context;
        this.albums = albums;
        this.drafts = drafts;
        this.listener = listener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Rebinds every row, so each row's delete button picks up the new mode.
        notifyDataSetChanged();
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(context).inflate(R.layout.layout_my_gallery_card, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        // Holders are recycled between the two kinds of row, so each branch sets the tip's text
        // and visibility every time instead of relying on what the last bind left.
        if (position < drafts.size()) {
            Draft draft = drafts.get(position);
            // Only a draft's first photo is shown, as a local file source; a draft with no photos
            // passes no file.
            showImage(holder.image, CommonUtils.isCollectionEmpty(draft.photos) ? ""
                    : ImageLoader.fileUri(draft.photos.get(0).getPhotoPath()));
            holder.desc.setText(draft.description);
            holder.time.setText(context.getString(R.string.draft) + " " + TimeUtils.formatTimeAgo(draft.timestamp));
            holder.tip.setText(R.string.submit_draft);
            holder.tip.setVisibility(View.VISIBLE);
        } else {
            // For example, with 2 drafts, adapter position 4 becomes album index 2.
            Album album = albums.get(position - drafts.size());
            showImage(holder.image, album.cover);
            holder.desc.setText(album.description);
            holder.time.setText(TimeUtils.formatTimeAgo(album.publishTime));
            holder.tip.setText(R.string.review_tip);
            // The tip is the only way to reach the review note, so an album with no review message
            // hides it.
            holder.tip.setVisibility(TextUtils.isEmpty(album.getReviewMsg()) ? View.GONE : View.VISIBLE);
        }
        // Applies to both kinds of row; what a delete tap does is up to the listener.
        holder.delete.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Decodes at the sizes the card layout sets on the image view, cropping to fill it.
     */
    private void showImage(SimpleDraweeView view, String url) {
        ImageLoader.getInstance().display(context, view, ScalingUtils.ScaleType.CENTER_CROP, url,
                view.getLayoutParams().width, view.getLayoutParams().height);
    }

    @Override
    public int getItemCount() {
        // Drafts and albums share one range with no header rows, so the count is the plain sum.
        return drafts.size() + albums.size();
    }

    class CardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final SimpleDraweeView image;
        final TextView desc;
        final TextView time;
        final TextView tip;
        final TextView delete;

        CardHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.card_img);
            desc = (TextView) itemView.findViewById(R.id.card_desc);
            time = (TextView) itemView.findViewById(R.id.card_time);
            tip = (TextView) itemView.findViewById(R.id.card_tip);
            delete = (TextView) itemView.findViewById(R.id.card_delete);
            // All three views share one handler, so the listener tells them apart by the view it
            // receives.
            image.setOnClickListener(this);
            tip.setOnClickListener(this);
            delete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION means the row is being removed or the adapter is mid-change, so the tap
            // is dropped rather than sent with a stale index.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (position < drafts.size()) {
                listener.onDraftClick(position, v);
            } else {
                listener.onCardClick(position - drafts.size(), v);
            }
        }
    }
}
