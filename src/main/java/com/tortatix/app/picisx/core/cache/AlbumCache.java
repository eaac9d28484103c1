/*
 * Keeps the user's favorite albums in two stores: the ordered list of album ids as JSON in
 * AppPreferences, and each album's JSON in the private 'album_favor' preferences file under its
 * id. getAlbums rebuilds an in-memory list from both whenever that list is empty, and callers get
 * an unmodifiable view of it. Add, remove, update and clear write through to storage with commit.
 */
package com.tortatix.app.picisx.core.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.reflect.TypeToken;
import com.tortatix.app.picisx.core.util.AppPreferences;
import com.tortatix.app.picisx.core.type.AlbumTypeToken;
import com.tortatix.app.picisx.model.Album;
import com.tortatix.app.picisx.util.CommonUtils;
import com.tortatix.app.picisx.util.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumCache {

    private static final String    PREFS_NAME  = "album_favor";

    /**
     * Ids as strings, in favorite order; saveIds serializes this whole list, replacing the stored
     * one.
     */
    private List<String>           albumIds    = new ArrayList<>();

    private Type                   albumType   = new AlbumTypeToken().getType();

    private List<Album>            favorites;
    /**
     * Unmodifiable view over favorites, so callers see later changes but cannot mutate the list.
     */
    private List<Album>            readonlyFavorites;

    private Context                context;
    private SharedPreferences      prefs;
    private Editor                 editor;

    private AppPreferences         appPreferences;

    AlbumCache(Context context) {
        this.context = context.getApplicationContext();
        favorites = new ArrayList<>();
        readonlyFavorites = Collections.unmodifiableList(favorites);
        prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();

        appPreferences = AppPreferences.getInstance(context);
    }

    void addAlbum(Album album) {
        // The stored list is read first, so the saved ids keep the earlier favorites.
        getAlbums();
        if (!albumIds.contains(String.valueOf(album.id))) {
            albumIds.add(String.valueOf(album.id));
            saveIds();
        }
        favorites.add(album);
        // Storage
        editor.putString(String.valueOf(album.id), JsonUtils.toJson(album, albumType)).commit();
    }

    /**
     * Writes each album's JSON as it goes but saves the id list only once, after the loop; an id
     * already in the list is not added again.
     */
    void addAlbums(List<Album> albums) {
        for (Album album : albums) {
            if (!albumIds.contains(String.valueOf(album.id))) {
                albumIds.add(String.valueOf(album.id));
            }
            favorites.add(album);
            // Storage
            editor.putString(String.valueOf(album.id), JsonUtils.toJson(album, albumType)).commit();
        }
        saveIds();
    }

    public void saveIds() {
        appPreferences.setFavorId(this.encodeIds(this.albumIds));
    }

    /**
     * Loads storage first so the contains check sees saved ids; removal from favorites relies on
     * Album equality.
     */
    void removeAlbum(Album album) {
        getAlbums();
        if (albumIds.contains(String.valueOf(album.id))) {
            editor.remove(String.valueOf(album.id)).commit();
            favorites.remove(album);
            albumIds.remove(String.valueOf(album.id));
            saveIds();
        }
    }

    void clearAll() {
        editor.clear().commit();
        albumIds.clear();
        appPreferences.clearFavorId();
        favorites.clear();
    }

    /**
     * Changes only an album already present by Album equality; if favorites has not been loaded
     * yet, indexOf returns -1 and nothing is written.
     */
    void updateAlbum(Album album) {
        int pos = favorites.indexOf(album);
        if (pos >= 0) {
            favorites.set(pos, album);
            // Storage
            editor.putString(String.valueOf(album.id), JsonUtils.toJson(album, albumType)).commit();
        }
    }

    void replaceAll(List<Album> albums) {
        clearAll();
        addAlbums(albums);
    }

    void appendAlbums(List<Album> albums) {
        addAlbums(albums);
    }

    List<Album> getAlbums() {
        // Runs only while the in-memory list is empty. Example: stored ids ["3","7"] read the JSON
        // under keys "3" and "7" and append those two albums in that order.
        if (CommonUtils.isCollectionEmpty(favorites)) {
            List<String> savedIds = JsonUtils.fromJson(appPreferences.getFavorId(), new TypeToken<List<String>>() {
            }.getType());
            restoreIds(savedIds);
            for (String id : albumIds) {
                Album album = JsonUtils.fromJson(prefs.getString(id, null), albumType);
                favorites.add(album);
            }
        }
        return readonlyFavorites;
    }

    /**
     * Reads the view without loading, so it sees only what getAlbums or an add has filled;
     * List.get throws for an index outside 0 to size-1.
     */
    Album getAlbum(int pos) {
        return readonlyFavorites.get(pos);
    }

    void reset() {
        clearAll();
    }

    private void restoreIds(List<String> ids) {
        albumIds.clear();

        if (!CommonUtils.isCollectionEmpty(ids)) {
            for (String id : ids) {
                albumIds.add(id);
            }
        }
    }

    /**
     * The anonymous TypeToken subclass keeps the generic List<String> type, which a plain class
     * literal would erase.
     */
    private String encodeIds(List<String> ids) {
        Type type = new TypeToken<List<String>>() {
        }.getType();
        return JsonUtils.toJson(ids, type);
    }
}
