/*
 * Handles like, favorite and share actions on an album card. A like is applied only locally: the
 * album's flag and count are flipped, the cache is updated, and a LikeSync record is queued with
 * DirtyManager for later sending. A favorite change goes to the server through ApiClient, and the
 * album, cache and FavorCallback are updated only when the request succeeds. onFavorClick calls
 * onStart before the request, and the result listener calls onFinish on both success and error. A
 * user who is not logged in gets the login dialog, and nothing changes.
 */
package com.tortatix.app.picisx.ui.home;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.google.gson.reflect.TypeToken;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.LoadListener;
import com.tortatix.app.picisx.core.cache.CacheManager;
import com.tortatix.app.picisx.core.sync.DirtyManager;
import com.tortatix.app.picisx.core.sync.LikeSync;
import com.tortatix.app.picisx.core.util.UserSession;
import com.tortatix.app.picisx.model.Album;
import com.tortatix.app.picisx.model.net.FavorWrapper;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResult;
import com.tortatix.app.picisx.net.ResultListener;
import com.tortatix.app.picisx.ui.usercenter.login.LoginDialogFragment;
import com.tortatix.app.picisx.ui.share.ShareDialogFragment;
import com.tortatix.app.picisx.ui.widget.CardCheckedLayout;
import com.tortatix.app.picisx.util.CommonUtils;
import com.tortatix.app.picisx.util.TimeUtils;
import com.tortatix.customview.util.NetworkUtils;

/**
 * 点赞收藏处理
 */
public class FavorActions {

    public static void toggleLike(final Context context, final FragmentManager fm, final Album album, final CardCheckedLayout favorView) {
        boolean loggedIn = UserSession.getInstance(context).isLoggedIn();
        if (!loggedIn) {
            new LoginDialogFragment().show(fm, "LoginDialog");
        } else {
            // Flips the local state symmetrically, e.g. hasLiked=false with likeNum=4 becomes
            // hasLiked=true with likeNum=5, and clicking again returns it to false and 4.
            if (album.hasLiked) {
                album.hasLiked = false;
                album.likeNum--;
            } else {
                album.hasLiked = true;
                album.likeNum++;
            }
            CacheManager.getInstance(context).updateAlbum(album);

            // The liked value in the sync record is the inverse of favorView's checked state, not
            // album.hasLiked, so the two must agree when this runs. It is stamped with the current
            // time converted by TimeUtils.toServerTime.
            LikeSync sync = new LikeSync(album.id, UserSession.getInstance(context).getUid(), !favorView.isChecked(),
                    TimeUtils.toServerTime(System.currentTimeMillis()));
            // Nothing is sent to the server here; the record is only saved for DirtyManager to
            // handle.
            DirtyManager.getInstance(context).saveSync(sync);
        }
    }

    public static void onFavorClick(final Context context, final LoadListener loadListener, final FragmentManager fm, final Album album, final CardCheckedLayout favorView, final FavorCallback callback) {
        // The network check runs before the login check, so an offline user gets the retry message
        // through loadListener and no FavorCallback method is called.
        if (!NetworkUtils.getInstance(context).isConnected()) {
            loadListener.onErrorCode(R.string.net_error_retry_tips);
            return;
        }

        boolean loggedIn = UserSession.getInstance(context).isLoggedIn();
        if (!loggedIn) {
            new LoginDialogFragment().show(fm, "LoginDialog");
        } else {
            // onStart fires before the request is made; the matching onFinish comes from the
            // request's result listener.
            callback.onStart();
            // The choice depends on the view's checked state: an unchecked view adds the favorite,
            // and a checked view removes it.
            if (!favorView.isChecked()) {
                addFavor(context, loadListener, album, callback, favorView);
            } else {
                removeFavor(context, loadListener, album, callback, favorView);
            }
        }
    }

    private static void removeFavor(final Context context, LoadListener loadListener, final Album album, final FavorCallback callback, final CardCheckedLayout favorView) {
        // Posts the album id as the gallery_id form field; the reply's Album is not used on
        // success.
        ApiClient.getInstance(context).request(loadListener, "usr/remove_fav", new com.squareup.okhttp.FormEncodingBuilder().add("gallery_id", "" + album.id).build(), new TypeToken<ApiResult<Album>>() {
        }, new ResultListener<Album>() {

            @Override
            public boolean onError(int code, String desc) {
                callback.onFinish();
                return false;
            }

            @Override
            public void onSuccess(Album reply) {
                // Updates only the caller's album and drops it from the cache, then reports that
                // same album object through onSuccess.
                album.hasFavored = false;
                album.favorNum--;
                CacheManager.getInstance(context).removeAlbum(album);
                callback.onSuccess(album);
                callback.onFinish();
            }
        });
    }

    private static void addFavor(final Context context, LoadListener loadListener, final Album album, final FavorCallback callback, final CardCheckedLayout favorView) {
        ApiClient.getInstance(context).request(loadListener, "usr/add_fav", new com.squareup.okhttp.FormEncodingBuilder().add("gallery_id", "" + album.id).build(), new TypeToken<ApiResult<FavorWrapper>>() {
        }, new ResultListener<FavorWrapper>() {

            @Override
            public boolean onError(int code, String desc) {
                callback.onFinish();
                return false;
            }

            @Override
            public void onSuccess(FavorWrapper reply) {
                // When the reply has no gallery, nothing is copied or cached and onSuccess is
                // skipped, but onFinish still runs below.
                if (reply.gallery != null) {
                    reply.gallery.hasFavored = true;
                    // Marks the server's gallery as favored and copies it into the caller's album,
                    // so the card's object picks up the server's values.
                    album.copyFrom(reply.gallery);
                    CacheManager.getInstance(context).addAlbum(reply.gallery);
                    // Images are saved only when the returned gallery actually carries some.
                    if (!CommonUtils.isCollectionEmpty(reply.gallery.images)) {
                        CacheManager.getInstance(context).saveImages(reply.gallery);
                    }
                    // Unlike removeFavor, this passes the server's gallery object, not the
                    // caller's album.
                    callback.onSuccess(reply.gallery);
                }

                callback.onFinish();
            }
        });
    }

    public static void share(final FragmentManager fm, final Album album) {
        new ShareDialogFragment().showShare(fm, "share", album.description, album.cover, album.shareId);
    }

    /**
     * onStart is called before a favor request, onSuccess only after a successful one, and
     * onFinish after success or error.
     */
    public interface FavorCallback {
        void onStart();

        void onSuccess(Album album);

        void onFinish();
    }
}
