/*
 * Keeps the gallery picker's settings and current selection in one process-wide enum singleton.
 * Builder collects the maximum count, the maximum size, the multi-select and edit flags and a
 * starting photo map. build then writes all of them into INSTANCE at once and replaces any earlier
 * selection holder. Every selection method forwards to that holder, so build must run before any
 * of them; until then the holder is null and calls such as addPhoto throw NullPointerException.
 */
package com.tortatix.app.picisx.ui.gallery.loader;

import com.tortatix.app.picisx.util.CollectionUtils;
import com.tortatix.app.picisx.ui.gallery.bean.PhotoHolder;
import com.tortatix.app.picisx.ui.gallery.bean.PhotoInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public enum  Config {
    INSTANCE;
    private static final int DEFAULT_MAX_NUM = 9;
    public static final int DEFAULT_MAX_SIZE = 5;
    private int maxNum = DEFAULT_MAX_NUM;
    private int maxSize = DEFAULT_MAX_SIZE;
    private boolean isMultiSelect = false;
    private boolean canEdit = false;
    /**
     * Assigned only in Builder.build; every selection method below reads through it.
     */
    private PhotoHolder selectPhotoHolder;

    public PhotoHolder getPhotoHolder() {
        return selectPhotoHolder;
    }

    public Map<String, PhotoInfo> getSelectedPhotos() {
        return selectPhotoHolder.getPhotos();
    }

    public boolean containPhoto(String photoPath) {
        return selectPhotoHolder.contains(photoPath);
    }

    public int getPhotoSize() {
        return selectPhotoHolder.size();
    }

    public PhotoInfo getPhoto(String photoPath) {
        return selectPhotoHolder.get(photoPath);
    }

    public void addPhoto(PhotoInfo photo) {
        selectPhotoHolder.add(photo);
    }


    public void removePhoto(String photoPath) {
        selectPhotoHolder.remove(photoPath);
    }

    /**
     * Both this and cancelPhotoChange only forward to the holder, which decides what counts as a
     * pending change.
     */
    public void confirmPhotoChange() {
        selectPhotoHolder.confirmChange();
    }

    public void cancelPhotoChange() {
        selectPhotoHolder.cancelChange();
    }

    public void clearPhotos() {
        selectPhotoHolder.clear();
    }

    public int getMaxNum() {
        return maxNum;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public boolean isMultiSelect() {
        return isMultiSelect;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public static class Builder {
        private LinkedHashMap<String, PhotoInfo> photos = new LinkedHashMap<>();
        private int maxNum = DEFAULT_MAX_NUM;
        private int maxSize = DEFAULT_MAX_SIZE;
        private boolean multiSelect = false;
        private boolean canEdit = false;

        /**
         * A null or empty map is ignored and the builder keeps its own new LinkedHashMap. A
         * non-empty map is stored by reference here and passed to PhotoHolder in build.
         */
        public Builder photos(LinkedHashMap<String, PhotoInfo> photos) {
            if (!CollectionUtils.isEmpty(photos)) {
                this.photos = photos;
            }
            return this;
        }

        public Builder maxNum(int maxNum) {
            this.maxNum = maxNum;
            return this;
        }

        public Builder maxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder multiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        public Builder canEdit(boolean canEdit) {
            this.canEdit = canEdit;
            return this;
        }

        /**
         * Writes straight into the shared INSTANCE, so building again discards the previous
         * selection. For example, startWithPhotos builds with maxNum 9 before it adds its photos.
         */
        public void build() {
            INSTANCE.maxNum = maxNum;
            INSTANCE.maxSize = maxSize;
            INSTANCE.selectPhotoHolder = new PhotoHolder(photos);
            INSTANCE.isMultiSelect = multiSelect;
            INSTANCE.canEdit = canEdit;
        }
    }

}
