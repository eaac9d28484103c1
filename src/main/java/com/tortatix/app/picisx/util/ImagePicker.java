/*
 * Launches the camera or the in-app gallery for a result, each with its own request code. This
 * lets the caller's onActivityResult tell a shot, a pick and a crop (69) apart.
 */
package com.tortatix.app.picisx.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.tortatix.app.picisx.ui.gallery.GallerySelectActivity;

import java.io.File;

/**
 * Starts the camera or the photo picker for a result in the given activity.
 */
public class ImagePicker {
    /** The request code of a camera shot. */
    public static final int REQUEST_CAMERA = 2;
    /** The request code of a picked photo: its Uri is the data, its PhotoInfo the "photoInfo" extra. */
    public static final int REQUEST_PICK = 4;

    /**
     * The camera writes the shot to path. From Android 7 the file goes to the camera through the
     * app's FileProvider (the manifest's, whose paths cover external storage).
     */
    public static void takePhoto(Activity activity, String path) {
        // The parent directories are created so the camera app can write the file; path must
        // therefore have a parent.
        File file = new File(path);
        file.getParentFile().mkdirs();
        Uri output = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".upgrade.fileprovider", file)
                : Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // These flags let the camera app read and write the content Uri for this one request.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Opens the picker for one photo; maxNum is kept as the picker's limit.
     */
    public static void open(Activity activity, int maxNum) {
        // The picked photo comes back under REQUEST_PICK.
        activity.startActivityForResult(
                GallerySelectActivity.createIntentWithOptions(activity, maxNum, false, false, null), REQUEST_PICK);
    }
}
