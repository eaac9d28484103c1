/*
 * Shows one photo scaled to the screen width, with a checkbox that adds it to or removes it from
 * the selection in Config.INSTANCE. Adding is refused when the selection is full or
 * PhotoUtils.checkPhoto returns a message, and a toast explains why. After every change it
 * actually makes, it calls onPhotoSelectionChanged on the host activity through PreviewCallback.
 * The photo arrives in the fragment arguments under "photo".
 */
package com.tortatix.app.picisx.ui.gallery;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.image.ImageLoader;
import com.tortatix.app.picisx.core.lifecycle.RxFragment;
import com.tortatix.app.picisx.ui.gallery.util.PhotoUtils;
import com.tortatix.app.picisx.ui.gallery.bean.PhotoInfo;
import com.tortatix.app.picisx.ui.gallery.loader.Config;
import com.tortatix.customview.util.DisplayUtils;

public class PreviewFragment extends RxFragment implements View.OnClickListener {

    private SimpleDraweeView previewImage;
    private CheckBox selectCheckBox;

    private PhotoInfo photo;
    private PreviewCallback callback;

    /**
     * Implemented by the host activity so it can refresh its counters after a toggle.
     */
    public interface PreviewCallback {
        void onPhotoSelectionChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast throws if the host activity does not implement PreviewCallback.
        callback = (PreviewCallback) getActivity();
        final View view = inflater.inflate(R.layout.fragment_preview, container, false);
        loadArguments();
        initViews(view);
        return view;
    }

    private void loadArguments() {
        // initViews uses photo straight away, so arguments carrying a "photo" are required.
        if (getArguments() != null) {
            photo = getArguments().getParcelable("photo");
        }
    }

    private void initViews(View view) {
        previewImage = (SimpleDraweeView) view.findViewById(R.id.drawee_preview);
        selectCheckBox = (CheckBox) view.findViewById(R.id.check_selected);
        // The box starts checked when Config already holds this photo's path.
        selectCheckBox.setChecked(Config.INSTANCE.containPhoto(photo.getPhotoPath()));
        selectCheckBox.setOnClickListener(this);

        Point displaySize = computeDisplaySize();
        setPreviewSize(displaySize.x, displaySize.y);
        ImageLoader.getInstance().display(getActivity(), previewImage, ScalingUtils.ScaleType.FIT_CENTER,
                ImageLoader.fileUri(photo.getPhotoPath()), displaySize.x, displaySize.y);
    }

    // scales the image to the screen width, keeping its aspect ratio
    private Point computeDisplaySize() {
        int displayWidth = DisplayUtils.getScreenWidth(getActivity());
        Point imageSize = PhotoUtils.getImageSize(photo.getPhotoPath());
        // Float division keeps the ratio; example: screen width 1080 and a 2160x1440 image give
        // scale 0.5 and a size of 1080x720.
        float scale = (float) displayWidth / imageSize.x;
        return new Point((int) (imageSize.x * scale), (int) (imageSize.y * scale));
    }

    private void setPreviewSize(int width, int height) {
        // The view is sized to the scaled image, and the loader below is given the same width and
        // height.
        ViewGroup.LayoutParams params = previewImage.getLayoutParams();
        params.width = width;
        params.height = height;
        previewImage.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_selected:
                // A CheckBox toggles itself before onClick runs, so each branch sets the checked
                // state explicitly to match the real selection.
                if (Config.INSTANCE.containPhoto(photo.getPhotoPath())) {
                    Config.INSTANCE.removePhoto(photo.getPhotoPath());
                    selectCheckBox.setChecked(false);
                    callback.onPhotoSelectionChanged();
                } else {
                    // When the selection is full the box is unchecked again and no callback is
                    // made, since nothing changed.
                    if (Config.INSTANCE.getSelectedPhotos().size() >= Config
                            .INSTANCE.getMaxNum()) {
                        showToast(PhotoUtils.getMaxCountMessage(getActivity()));
                        selectCheckBox.setChecked(false);
                    } else {
                        String errorMsg = PhotoUtils.checkPhoto(getActivity(), photo);
                        if (!TextUtils.isEmpty(errorMsg)) {
                            showToast(errorMsg);
                            selectCheckBox.setChecked(false);
                        } else {
                            Config.INSTANCE.addPhoto(photo);
                            selectCheckBox.setChecked(true);
                            callback.onPhotoSelectionChanged();
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onEvent(Object event) {
    }
}
