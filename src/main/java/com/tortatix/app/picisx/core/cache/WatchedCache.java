/*
 * Keeps one boolean watched flag per id in the private 'image_watched' preferences file: unknown
 * ids read as false, marking stores true with a synchronous commit, and clearAll removes every
 * flag.
 */
package com.tortatix.app.picisx.core.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class WatchedCache {

    private static final String PREFS_NAME = "image_watched";

    private Context context;
    private SharedPreferences prefs;
    private Editor editor;

    WatchedCache(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    boolean isWatched(String id) {
        return prefs.getBoolean(id, false);
    }

    void markWatched(String id) {
        editor.putBoolean(id, true).commit();
    }

    void clearAll() {
        editor.clear().commit();
    }
}
