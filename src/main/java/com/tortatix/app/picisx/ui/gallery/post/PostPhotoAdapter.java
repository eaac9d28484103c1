/*
 * Shows the photos being posted in cells a quarter of the screen wide, reading the caller's list
 * directly. The caller must notify after changing that list. Every cell is a photo, so adapter
 * positions index the list one to one.
 */
package com.tortatix.app.picisx.ui.gallery.post;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.image.ImageLoader;
import com.tortatix.app.picisx.ui.gallery.bean.PhotoInfo;
import com.tortatix.app.picisx.ui.gallery.util.GalleryUtils;
import com.tortatix.customview.util.DisplayUtils;

import java.util.ArrayList;

/**
 * The composer's grid of the photos to post, four square cells a row.
 */
public class PostPhotoAdapter extends RecyclerView.Adapter<PostPhotoAdapter.Holder> {
    private final Context context;
    private final ArrayList<PhotoInfo> photos;
    private final int cellSize;

    /**
     * The grid has no cell that asks for more photos, so callback is not called.
     */
    public PostPhotoAdapter(Context context, ArrayList<PhotoInfo> photos, PhotoGridCallback callback) {
        this.context = context;
        this.photos = photos;
        // A quarter of the screen width in pixels, used as the cell height and the decode size.
        this.cellSize = DisplayUtils.getScreenWidth(context) / 4;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_post_photo_item, parent, false);
        // Forces the cell height so rows stay a fixed size whatever the photo's shape.
        view.getLayoutParams().height = cellSize;
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Decodes at the cell size, so large camera photos are not loaded at full resolution.
        ImageLoader.getInstance().display(context, holder.image, ScalingUtils.ScaleType.CENTER_CROP,
                GalleryUtils.toImageSource(photos.get(position).getPhotoPath()), cellSize, cellSize);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final SimpleDraweeView image;

        Holder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.img_photo);
        }
    }
}
