/*
 * Derives both avatar paths from the external storage root, under Android/data, the package name,
 * then files/avatar. uploadAvatar sends the cropped file as a multipart form, and on success
 * writes the returned address into the given User, saves it through UserManager and loads it into
 * the view. The loading indicator is hidden on both success and failure.
 */
package com.tortatix.app.picisx.util;

import android.os.Environment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.image.ImageLoader;
import com.tortatix.app.picisx.core.lifecycle.BaseActivity;
import com.tortatix.app.picisx.core.user.UserManager;
import com.tortatix.app.picisx.model.User;
import com.tortatix.app.picisx.net.ApiCallback;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResponse;

import java.io.File;

/**
 * The avatar files and their upload. Both files lie in the app's own external files folder, which
 * needs no storage permission and is shared with the camera through the FileProvider
 * (@xml/upgrade_file_paths covers external storage).
 */
public class AvatarHelper {
    /**
     * The folder path ends in a separator, so the file names below can be appended directly.
     */
    private static final String AVATAR_DIR = Environment.getExternalStorageDirectory() + File.separator
            + "Android" + File.separator + "data" + File.separator + "com.tortatix.app.picisx"
            + File.separator + "files" + File.separator + "avatar" + File.separator;

    /** The file the camera writes a new avatar photo to. */
    public static String avatarPath = AVATAR_DIR + "avatar.jpg";
    /**
     * Copies avatarPath's value at class load; reassigning avatarPath later does not change it.
     */
    public static String AVATAR_PATH = avatarPath;
    /** The file PixCropActivity writes the cropped avatar to. */
    public static String cropPath = AVATAR_DIR + "avatar_crop.jpg";

    /**
     * Uploads the cropped avatar, then stores and shows the avatar address the server returns.
     */
    public static void uploadAvatar(final BaseActivity activity, final User user, final SimpleDraweeView view) {
        // Shown before the request starts and hidden in both callbacks, so it never stays up after
        // a reply.
        activity.showLoading(activity.getString(R.string.loading), false);
        // The cropped file must already exist, because upload reads cropPath and not the raw
        // camera photo.
        File file = new File(cropPath);
        // One form field, avatar, whose filename is avatar_crop.jpg and whose type is image/jpeg.
        RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("avatar", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file))
                .build();
        ApiClient.getInstance(activity).request(activity, "usr/upload_avatar", body,
                new TypeToken<ApiResponse<User>>() {
                }, new ApiCallback<User>() {
                    @Override
                    public void onSuccess(User data) {
                        activity.hideLoading();
                        // Only the avatar is taken from the reply; the caller's User object is
                        // changed in place and then saved whole.
                        user.avatar = data.avatar;
                        UserManager.getInstance(activity).saveUser(user);
                        ImageLoader.getInstance().loadImage(activity, view, user.avatar);
                    }

                    @Override
                    public boolean onFailure(int code, String msg) {
                        // On failure the stored user and the view stay as they were.
                        activity.hideLoading();
                        return false;
                    }
                });
    }
}
