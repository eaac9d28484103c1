/*
 * Uploads each photo and then posts the gallery as one chain of asynchronous calls. uploadNext
 * uploads photos.get(tokens.size()), appends the returned token, and calls itself until there are
 * as many tokens as photos. postGallery then sends the tokens with the description. Any failure
 * ends the chain, since nothing calls uploadNext again. The activity set by post is shared by
 * every step and hides the loading dialog before the caller's callback runs.
 */
package com.tortatix.app.picisx.ui.gallery.post;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.lifecycle.BaseActivity;
import com.tortatix.app.picisx.model.Album;
import com.tortatix.app.picisx.net.ApiCallback;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResponse;
import com.tortatix.app.picisx.ui.gallery.bean.PhotoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Posts a gallery: uploads the photos one by one (usr/upload_image, each answering an image
 * token), then posts the description with the tokens (usr/post_gallery). The callback gets the
 * new Album, or the first failure; the activity shows the loading dialog meanwhile.
 */
public class PostRequest {
    protected List<PhotoInfo> photos;
    private final ApiCallback<Object> callback;
    /**
     * Its size is the index of the next photo to upload, so order is kept: token i belongs to
     * photo i.
     */
    private final List<String> tokens = new ArrayList<>();
    private String desc = "";
    /**
     * Set by post; every step of the chain uses it.
     */
    private BaseActivity activity;

    public PostRequest(List<PhotoInfo> photos, ApiCallback<Object> callback) {
        this.photos = photos;
        this.callback = callback;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Every call uploads all the photos afresh.
     */
    public void post(BaseActivity activity) {
        this.activity = activity;
        // Without this, a second post would find tokens left from the first run and skip or
        // misindex photos.
        tokens.clear();
        activity.showLoading(activity.getString(R.string.posting), false);
        uploadNext();
    }

    private void uploadNext() {
        // With 3 photos, the calls upload photos 0, 1 and 2, and the fourth call posts. An empty
        // list posts at once with no tokens.
        if (tokens.size() == photos.size()) {
            postGallery();
            return;
        }
        ApiClient.getInstance(activity).post("usr/upload_image", activity, new HashMap<String, String>(),
                photos.get(tokens.size()).getPhotoPath(), new TypeToken<ApiResponse<ImgUpLoadSucBean>>() {
                }, new ApiCallback<ImgUpLoadSucBean>() {
                    @Override
                    public void onSuccess(ImgUpLoadSucBean result) {
                        // The next upload starts only after this one succeeds, so uploads never
                        // overlap.
                        tokens.add(result.getToken());
                        uploadNext();
                    }

                    @Override
                    public boolean onFailure(int code, String msg) {
                        return fail(code, msg);
                    }
                });
    }

    private void postGallery() {
        ApiClient.getInstance(activity).request(activity, "usr/post_gallery", new FormEncodingBuilder()
                        .add("content", desc == null ? "" : desc)
                        .add("img_tokens", TextUtils.join(",", tokens))
                        .build(),
                new TypeToken<ApiResponse<Album>>() {
                }, new ApiCallback<Album>() {
                    @Override
                    public void onSuccess(Album album) {
                        // Hides the dialog before handing over, so the callback can show its own
                        // UI.
                        activity.hideLoading();
                        callback.onSuccess(album);
                    }

                    @Override
                    public boolean onFailure(int code, String msg) {
                        return fail(code, msg);
                    }
                });
    }

    /**
     * Every failure, whether upload or post, goes through here; the callback's boolean return is
     * passed back to ApiClient.
     */
    private boolean fail(int code, String msg) {
        activity.hideLoading();
        return callback.onFailure(code, msg);
    }
}
