/*
 * Holds null-tolerant emptiness checks for collections and maps, plus the password and avatar
 * helpers. Passwords are length-checked with checkPassword and reduced to an MD5 hex string by
 * encrypt. startCrop hands an image to PixCropActivity for a square crop, and the result comes
 * back to the calling activity's onActivityResult.
 */
package com.tortatix.app.picisx.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.syvetro.util.StringUtils;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.crop.PixCropActivity;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;

/**
 * Collection checks plus the account helpers of the login, register and password screens:
 * password checks and hashing, and the avatar crop.
 */
public class CollectionUtils {
    /** The request code AccountSettingActivity.onActivityResult expects back from the crop. */
    private static final int REQUEST_CROP = 69;
    /**
     * The bounds count chars (UTF-16 units) and both are inclusive: 6 and 20 pass, while 5 and 21
     * fail.
     */
    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final int PASSWORD_MAX_LENGTH = 20;

    /**
     * A null collection counts as empty, so callers need no separate null check; isEmpty(Map)
     * treats null the same way.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * The form in which a password is sent: the lowercase hex MD5 of its UTF-8 bytes. StringUtils.md5
     * hashes the low byte of each char, so it is handed the UTF-8 bytes as ISO-8859-1 chars.
     */
    public static String encrypt(String plain) {
        // ISO-8859-1 turns each UTF-8 byte into one char from 0 to 255, so no byte is lost on the
        // way. For example, "é" is two UTF-8 bytes and reaches md5 as two chars. A null plain
        // throws NullPointerException at getBytes.
        return StringUtils.md5(new String(plain.getBytes(Charset.forName("UTF-8")), Charset.forName("ISO-8859-1")));
    }

    /**
     * Another name for encrypt, so both give the same hash for the same input.
     */
    public static String encryptPassword(String plain) {
        return encrypt(plain);
    }

    /**
     * Returns the message to show for an invalid password, or null when it is valid.
     */
    public static String checkPassword(Context context, String password) {
        // Null and "" both give the empty message. A string of spaces is not empty here and is
        // judged only by its length.
        if (TextUtils.isEmpty(password)) {
            return context.getString(R.string.password_empty);
        }
        // Example: "abc12" has length 5 and gets the length message, while "abc123" passes and
        // yields null.
        if (password.length() < PASSWORD_MIN_LENGTH || password.length() > PASSWORD_MAX_LENGTH) {
            return context.getString(R.string.password_length);
        }
        return null;
    }

    /**
     * Another name for checkPassword, with the same null-means-valid result.
     */
    public static String validatePassword(Context context, String password) {
        return checkPassword(context, password);
    }

    /**
     * Opens PixCropActivity on source with a square frame; the crop is written to outputPath and
     * the activity gets request code 69 back.
     */
    public static void startCrop(Activity activity, Uri source, String outputPath) {
        // outputPath must name a file inside a directory, because that directory is created first
        // so the crop has somewhere to be written.
        File output = new File(outputPath);
        output.getParentFile().mkdirs();
        // The extras fix the aspect ratio at 1:1, so the crop frame is always square.
        Intent intent = new Intent(activity, PixCropActivity.class)
                .putExtra("com.tortatix.app.picisx.InputUri", source)
                .putExtra("com.tortatix.app.picisx.OutputUri", Uri.fromFile(output))
                .putExtra("com.tortatix.app.picisx.AspectRatioSet", true)
                .putExtra("com.tortatix.app.picisx.AspectRatioX", 1)
                .putExtra("com.tortatix.app.picisx.AspectRatioY", 1);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }
}
