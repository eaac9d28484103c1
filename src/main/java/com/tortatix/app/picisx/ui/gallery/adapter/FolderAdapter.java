/*
 * Binds the picker's folder list, whose entries come from PhotoLoader with the all-photos folder
 * at index 0. A row tap goes out through the shared OnItemClickListener with the holder and its
 * adapter position. The caller looks up the folder in its own list, which this adapter reads
 * directly.
 */
package com.tortatix.app.picisx.ui.gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.ui.gallery.bean.PhotoFolderInfo;
import com.tortatix.app.picisx.ui.gallery.util.GalleryUtils;
import com.tortatix.app.picisx.ui.widget.recycler.OnItemClickListener;

import java.util.List;

/**
 * The folder panel's rows: cover, name and photo count; a tap reports the row's position.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderItemHolder> {
    private final LayoutInflater inflater;
    private final List<PhotoFolderInfo> folders;
    /**
     * Typed on FolderItemHolder, which is why the holder class is public.
     */
    private final OnItemClickListener<FolderItemHolder> listener;

    public FolderAdapter(Context context, List<PhotoFolderInfo> folders, OnItemClickListener<FolderItemHolder> listener) {
        this.inflater = LayoutInflater.from(context);
        this.folders = folders;
        this.listener = listener;
    }

    @Override
    public FolderItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderItemHolder(inflater.inflate(R.layout.layout_folder_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FolderItemHolder holder, int position) {
        PhotoFolderInfo folder = folders.get(position);
        holder.name.setText(folder.getName());
        // Shows getTotalNum, the folder's count, rather than the size of any list held here.
        holder.count.setText(String.valueOf(folder.getTotalNum()));
        // A folder has no cover only when it has no photos, as with the all-photos folder on a
        // device without images, so no image load is started for it.
        if (folder.getCover() != null) {
            GalleryUtils.bindPhoto(holder.cover, folder.getCover(), null);
        }
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Every tap on the whole row lands in onClick; the holder has no other click targets.
     */
    public class FolderItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final SimpleDraweeView cover;
        final TextView name;
        final TextView count;

        FolderItemHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.folder_cover);
            name = (TextView) itemView.findViewById(R.id.folder_name);
            count = (TextView) itemView.findViewById(R.id.folder_count);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Skips taps on a row the RecyclerView has already detached from the data, so the
            // listener never gets NO_POSITION.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onItemClick(this, getAdapterPosition());
            }
        }
    }
}
