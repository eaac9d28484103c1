/*
 * Three final values set once by the constructor; of these, GalleryUtils.bindPhoto reads only
 * source.
 */
package com.tortatix.app.picisx.ui.gallery.bean;

/**
 * What GalleryUtils.bindPhoto shows for a photo: the image source and the photo it stands for.
 */
public class PhotoRequest {
    public final int photoId;
    public final int requestId;
    public final String source;

    public PhotoRequest(int photoId, int requestId, String source) {
        this.photoId = photoId;
        this.requestId = requestId;
        this.source = source;
    }
}
