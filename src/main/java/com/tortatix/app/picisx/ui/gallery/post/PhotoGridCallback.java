/*
 * Lets the composer's grid ask for photos from the picker or the camera.
 */
package com.tortatix.app.picisx.ui.gallery.post;

/**
 * Asks the composer for more photos.
 */
public interface PhotoGridCallback {
    /**
     * maxSelectNum is the most photos the picker should let the user add.
     */
    void onPickPhotos(int maxSelectNum);

    void onTakePhoto();
}
