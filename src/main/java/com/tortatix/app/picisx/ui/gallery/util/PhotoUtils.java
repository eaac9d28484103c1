/*
 * Builds camera file paths, the picker's limit message, and the readability check used before a
 * photo is accepted. checkPhoto relies on getImageSize, which reads only the image header, so the
 * check stays cheap even for large files. None of the methods keep any state between calls.
 */
package com.tortatix.app.picisx.ui.gallery.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Environment;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.ui.gallery.bean.PhotoInfo;
import com.tortatix.app.picisx.ui.gallery.loader.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Checks and file helpers for the photo picker.
 */
public class PhotoUtils {

    /**
     * A new file path in the camera folder (DCIM/Camera) for the next shot; the folder is made if
     * missing.
     */
    public static String createPhotoPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
        // The return value is ignored, so an existing folder and a folder that could not be made
        // are treated alike.
        dir.mkdirs();
        // The name comes from the millisecond clock, so two calls within the same millisecond
        // return the same path.
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /**
     * The message shown when a photo would go past Config's limit.
     */
    public static String getMaxCountMessage(Context context) {
        return context.getString(R.string.gallery_max_count, Config.INSTANCE.getMaxNum());
    }

    /**
     * Empty when the photo's file can be read as an image, else the message that says it can't.
     */
    public static String checkPhoto(Context context, PhotoInfo photo) {
        // A directory or a missing path reaches getImageSize's catch and gives 0 x 0, so the test
        // below rejects it either way.
        Point size = getImageSize(photo.getPhotoPath());
        if (!new File(photo.getPhotoPath()).isFile() || size.x <= 0 || size.y <= 0) {
            return context.getString(R.string.photo_unreadable);
        }
        return "";
    }

    /**
     * The image's width and height in pixels, read from the file's header (0 x 0 when it is no
     * image).
     */
    public static Point getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded: no bitmap is allocated, and decodeStream returns null while
        // filling outWidth and outHeight.
        options.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            // no file: 0 x 0
        }
        // BitmapFactory sets the sizes to -1 when decoding fails, as for a text file; -1 is
        // clamped here to 0.
        return new Point(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }
}
