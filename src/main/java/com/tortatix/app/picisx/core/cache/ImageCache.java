/*
 * Stores each album's image list as JSON in the private 'album_image' preferences file, keyed by
 * the album id string; a put replaces any earlier list and clearAll deletes every entry.
 */
package com.tortatix.app.picisx.core.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.tortatix.app.picisx.core.type.ImageListTypeToken;
import com.tortatix.app.picisx.model.Image;
import com.tortatix.app.picisx.util.JsonUtils;

import java.lang.reflect.Type;
import java.util.List;

public class ImageCache {

    private static final String PREFS_NAME           = "album_image";

    private Type                imageType            = new ImageListTypeToken().getType();

    private Context             context;
    private SharedPreferences   prefs;
    private Editor              editor;

    ImageCache(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    void putImages(String albumId, List<Image> images) {
        // commit writes synchronously, so the list is persisted before this returns.
        editor.putString(albumId, JsonUtils.toJson(images, imageType)).commit();
    }

    List<Image> getImages(String albumId) {
        // An id never stored yields getString's null default, which is handed to
        // JsonUtils.fromJson as is.
        return JsonUtils.fromJson(prefs.getString(albumId, null), imageType);
    }

    void clearAll() {
        editor.clear().commit();
    }
}
