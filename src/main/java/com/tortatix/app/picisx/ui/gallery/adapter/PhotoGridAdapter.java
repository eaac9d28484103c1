/*
 * Draws the photo picker's grid, in which adapter position 0 is a camera cell. Position p ≥ 1
 * shows photos.get(p - 1), and every index given to the listener uses this list. The selection
 * lives in Config.INSTANCE, not in the adapter: binding reads it to set each check box, and toggle
 * writes it, so other screens that change Config need a rebind to show it. A tap on the camera
 * cell is refused when multi-select is on and the selection has reached Config's maximum.
 */
package com.tortatix.app.picisx.ui.gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.image.ImageLoader;
import com.tortatix.app.picisx.ui.gallery.bean.PhotoInfo;
import com.tortatix.app.picisx.ui.gallery.loader.Config;
import com.tortatix.app.picisx.ui.gallery.util.GalleryUtils;
import com.tortatix.app.picisx.ui.gallery.util.PhotoUtils;
import com.tortatix.customview.util.DisplayUtils;

import java.util.ArrayList;

/**
 * The picker's grid: a camera cell first, then the photos as square cells. In multi-select mode
 * each photo has a check box that adds it to or removes it from Config's selection, up to
 * Config's limit. Positions given to the listener index the photo list.
 */
public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoHolder> {
    /**
     * View types pick the layout; only position 0 is ever TYPE_CAMERA.
     */
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_PHOTO = 1;

    public interface OnPhotoClickListener {
        void onSelectionToggled(PhotoHolder holder, int position);

        void onPickImage(PhotoHolder holder);

        void onPhotoClicked(PhotoHolder holder, int position);

        /**
         * The selection is full: nothing more may be added.
         */
        void onSelectionFull();

        void onMessage(String message);
    }

    private final Context context;
    private final ArrayList<PhotoInfo> photos;
    private final OnPhotoClickListener listener;
    /**
     * A third of the screen width in pixels; it sets the cell height and the decode size.
     */
    private final int cellSize;

    public PhotoGridAdapter(Context context, ArrayList<PhotoInfo> photos, OnPhotoClickListener listener) {
        this.context = context;
        this.photos = photos;
        this.listener = listener;
        this.cellSize = DisplayUtils.getScreenWidth(context) / 3;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_CAMERA : TYPE_PHOTO;
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                viewType == TYPE_CAMERA ? R.layout.layout_photo_camera : R.layout.layout_photo_item, parent, false);
        // Gives both kinds of cell the same height, a third of the screen width.
        view.getLayoutParams().height = cellSize;
        return new PhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position) {
        // The camera cell has a fixed layout and nothing to bind.
        if (position == 0) {
            return;
        }
        // For example, adapter position 1 shows photos.get(0).
        PhotoInfo photo = photos.get(position - 1);
        ImageLoader.getInstance().display(context, holder.image, ScalingUtils.ScaleType.CENTER_CROP,
                GalleryUtils.toImageSource(photo.getPhotoPath()), cellSize, cellSize);
        holder.check.setVisibility(Config.INSTANCE.isMultiSelect() ? View.VISIBLE : View.GONE);
        // Taken from Config every time, so a recycled holder never keeps the check of the photo it
        // showed before.
        holder.check.setChecked(Config.INSTANCE.containPhoto(photo.getPhotoPath()));
    }

    @Override
    public int getItemCount() {
        // One more than the photo list, for the camera cell.
        return photos.size() + 1;
    }

    private boolean isFull() {
        // Full once the count reaches the maximum: with a maximum of 9, the ninth pick makes it
        // full and the tenth is refused.
        return Config.INSTANCE.getPhotoSize() >= Config.INSTANCE.getMaxNum();
    }

    public class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final SimpleDraweeView image;
        final CheckBox check;

        PhotoHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.img_photo);
            check = (CheckBox) itemView.findViewById(R.id.check_photo);
            itemView.setOnClickListener(this);
            // The camera layout may lack the check box, so only photo cells wire one.
            if (check != null) {
                check.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (position == 0) {
                // A shot joins the selection, so a full selection takes none.
                if (Config.INSTANCE.isMultiSelect() && isFull()) {
                    listener.onSelectionFull();
                } else {
                    listener.onPickImage(this);
                }
            } else if (v == check) {
                toggle(position - 1);
            } else {
                listener.onPhotoClicked(this, position - 1);
            }
        }

        /**
         * A CheckBox flips its own state before this runs, so every path ends by setting it from
         * Config. That either undoes the flip or confirms it.
         */
        private void toggle(int index) {
            PhotoInfo photo = photos.get(index);
            if (Config.INSTANCE.containPhoto(photo.getPhotoPath())) {
                Config.INSTANCE.removePhoto(photo.getPhotoPath());
            } else if (isFull()) {
                // Undoes the box's own flip, since nothing was added.
                check.setChecked(false);
                listener.onSelectionFull();
                return;
            } else {
                // Any non-empty text is a reason the photo may not be picked; the reason goes to
                // the listener and the photo stays out of the selection.
                String error = PhotoUtils.checkPhoto(context, photo);
                if (!TextUtils.isEmpty(error)) {
                    check.setChecked(false);
                    listener.onMessage(error);
                    return;
                }
                Config.INSTANCE.addPhoto(photo);
            }
            // Reads back from Config rather than trusting the flip, so the box matches the
            // selection after add or remove.
            check.setChecked(Config.INSTANCE.containPhoto(photo.getPhotoPath()));
            listener.onSelectionToggled(this, index);
        }
    }
}
