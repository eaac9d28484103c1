/*
 * Pairs a list of images with an int offset; both fields are package-visible and can be changed
 * after construction.
 */
package com.tortatix.app.picisx.ui.detail;

import com.tortatix.app.picisx.model.Image;

import java.util.List;

class ImageListHolder {
    /**
     * The constructor sets only images; offset stays 0 until assigned.
     */
    int offset;
    List<Image> images;

    public ImageListHolder(List<Image> images) {
        this.images = images;
    }
}
