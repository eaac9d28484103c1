/*
 * Renames PostRequest's setters and post for the draft flow; behaviour is inherited unchanged.
 */
package com.tortatix.app.picisx.ui.gallery.post;

import com.tortatix.app.picisx.core.lifecycle.BaseActivity;
import com.tortatix.app.picisx.net.ApiCallback;
import com.tortatix.app.picisx.ui.gallery.bean.PhotoInfo;

import java.util.List;

/**
 * PostRequest under the names My galleries uses to post a draft.
 */
public class DraftSubmitter extends PostRequest {

    public DraftSubmitter(List<PhotoInfo> photos, ApiCallback<Object> callback) {
        super(photos, callback);
    }

    /**
     * Replaces the list that the next submit uploads; tokens from an earlier run are cleared by
     * post.
     */
    public void setPhotos(List<PhotoInfo> photos) {
        this.photos = photos;
    }

    public void setDescription(String description) {
        setDesc(description);
    }

    /**
     * activity shows the loading dialog and receives the upload callbacks.
     */
    public void submit(BaseActivity activity) {
        post(activity);
    }
}
