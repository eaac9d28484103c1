/*
 * Stores album pages per tag plus reference-counted copies of single albums, in three private
 * preferences files. 'album' holds each page's album list as JSON under "tag:page", pages numbered
 * from 1; 'album_refer' holds each tag's page count and album id set and each album's reference
 * count; 'album_temp' holds one album's JSON by id. saveAlbums releases a tag's old pages, which
 * lowers the counts of its albums and deletes copies that reach zero, then writes the new list as
 * page 1.
 */
package com.tortatix.app.picisx.core.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.support.annotation.NonNull;

import com.tortatix.app.picisx.core.type.AlbumListTypeToken;
import com.tortatix.app.picisx.core.type.AlbumTypeToken;
import com.tortatix.app.picisx.model.Album;
import com.tortatix.app.picisx.util.CommonUtils;
import com.tortatix.app.picisx.util.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TagAlbumCache {

    private static final String REFER_PREFS_NAME = "album_refer";
    private static final String ALBUM_PREFS_NAME = "album";
    private static final String TEMP_PREFS_NAME = "album_temp";

    private static final String KEY_TAG_PAGE_PREFIX = "key_tag_page";
    private static final String KEY_ALBUM_REFERENCED_PREFIX = "key_album_referenced";
    private static final String KEY_TAG_ALBUM_ID_SET_PREFIX = "key_tag_album_id_set";

    private static final String SENTINEL_TAG_ID = "-1047";
    private static final String KEY_SEPARATOR = ":";

    private Type albumListType = new AlbumListTypeToken().getType();

    private Type albumType = new AlbumTypeToken().getType();

    private SharedPreferences referPrefs;
    private SharedPreferences albumPrefs;
    private SharedPreferences tempPrefs;
    private Editor referEditor;
    private Editor albumEditor;
    private Editor tempEditor;

    TagAlbumCache(Context context) {
        referPrefs = context.getSharedPreferences(REFER_PREFS_NAME, Context.MODE_PRIVATE);
        albumPrefs = context.getSharedPreferences(ALBUM_PREFS_NAME, Context.MODE_PRIVATE);
        tempPrefs = context.getSharedPreferences(TEMP_PREFS_NAME, Context.MODE_PRIVATE);
        referEditor = referPrefs.edit();
        albumEditor = albumPrefs.edit();
        tempEditor = tempPrefs.edit();
    }

    /**
     * Key example: tag "12" and page 3 read the key "12:3".
     */
    List<Album> getAlbumPage(String tag, int page) {
        return JsonUtils.fromJson(albumPrefs.getString(tag + KEY_SEPARATOR + page, null), albumListType);
    }

    /**
     * Concatenates pages 1 through the stored count, skipping null or empty ones; a tag with no
     * stored count gives an empty list.
     */
    List<Album> getAlbumsForTag(String tag) {
        int pages = referPrefs.getInt(KEY_TAG_PAGE_PREFIX + tag, 0);
        List<Album> albums = new ArrayList<>();
        for (int page = 1; page <= pages; ++page) {
            List<Album> pageAlbums = this.getAlbumPage(tag, page);
            if (!CommonUtils.isCollectionEmpty(pageAlbums)) {
                albums.addAll(pageAlbums);
            }
        }
        return albums;
    }

    void saveAlbums(String tag, @NonNull List<Album> albums) {
        // Releasing first removes the page count, so savePage then writes the new list as page 1.
        Set<String> referedAlbumIdSetForTag = releaseTagPages(tag);
        savePage(tag, albums, referedAlbumIdSetForTag);
    }

    /**
     * A null set is treated as empty. newPage is the stored count plus one: with no pages the list
     * goes to "tag:1", with two pages to "tag:3".
     */
    void savePage(String tag, @NonNull List<Album> albums, Set<String> referedAlbumIdSetForTag) {
        if (referedAlbumIdSetForTag == null) {
            referedAlbumIdSetForTag = new HashSet<>();
        }

        int newPage = referPrefs.getInt(KEY_TAG_PAGE_PREFIX + tag, 0) + 1;
        Set<String> albumIdSet = new HashSet<>();
        for (Album album : albums) {
            // Album ids of this tag, released when the tag's pages are released
            albumIdSet.add(String.valueOf(album.id));

            // Albums still referenced after the release get one more reference
            if (referedAlbumIdSetForTag.contains(String.valueOf(album.id))) {
                // cacheAlbum also overwrites the temp JSON with this newer album.
                cacheAlbum(album);
            }
        }
        // Count and id set go in one commit to 'album_refer', the page JSON in a separate commit
        // to 'album'.
        referEditor.putInt(KEY_TAG_PAGE_PREFIX + tag, newPage).putStringSet(KEY_TAG_ALBUM_ID_SET_PREFIX + tag,
                albumIdSet).commit();

        // Cache or store albumPrefs for tag
        albumEditor.putString(tag + KEY_SEPARATOR + newPage, JsonUtils.toJson(albums, albumListType)).commit();
    }

    /**
     * Returns the ids whose count stayed above zero after one reference was taken off. Example:
     * counts {"5":2, "8":1} leave "5" at 1 and in the result, while "8" loses its temp copy and
     * its count.
     */
    Set<String> releaseTagPages(String tag) {
        int pages = referPrefs.getInt(KEY_TAG_PAGE_PREFIX + tag, 0);
        Set<String> stillReferencedIds = new HashSet<>();

        // Clear albumPrefs
        for (int page = 1; page <= pages; ++page) {
            // One commit per page; a stored count of 0 skips the loop.
            albumEditor.remove(tag + KEY_SEPARATOR + page).commit();
        }

        Set<String> albumIdSet = referPrefs.getStringSet(KEY_TAG_ALBUM_ID_SET_PREFIX + tag, null);
        if (!CommonUtils.isCollectionEmpty(albumIdSet)) {
            for (String albumId : albumIdSet) {
                if (decrementReference(albumId)) {
                    stillReferencedIds.add(albumId);
                }
            }
        }
        // Committing referEditor here also applies the count changes queued by decrementReference.
        referEditor.remove(KEY_TAG_PAGE_PREFIX + tag).remove(KEY_TAG_ALBUM_ID_SET_PREFIX + tag).commit();
        return stillReferencedIds;
    }

    /**
     * Overwrites the temp copy, then adds one reference; a missing count reads as 0, so a first
     * call stores 1.
     */
    void cacheAlbum(Album album) {
        tempEditor.putString(String.valueOf(album.id), JsonUtils.toJson(album, albumType)).commit();
        incrementReference(String.valueOf(album.id));
    }

    void removeTempAlbum(String id) {
        tempEditor.remove(id).commit();
    }

    Album getTempAlbum(String id) {
        return JsonUtils.fromJson(tempPrefs.getString(id, null), albumType);
    }

    int getPageCount(String tagId) {
        return referPrefs.getInt(KEY_TAG_PAGE_PREFIX + tagId, 0);
    }

    private void incrementReference(String albumId) {
        referEditor.putInt(KEY_ALBUM_REFERENCED_PREFIX + albumId, referPrefs.getInt(KEY_ALBUM_REFERENCED_PREFIX + albumId, 0) + 1).commit();
    }

    /**
     * A count of 2 becomes 1 and the copy is kept. A count of 1, or no stored count, deletes the
     * temp copy and its count, and returns false.
     */
    private boolean decrementReference(String albumId) {
        int count = referPrefs.getInt(KEY_ALBUM_REFERENCED_PREFIX + albumId, 0) - 1;
        boolean hasRef = false;
        // Only the temp-copy removal commits here; the count change waits on referEditor for the
        // caller's commit.
        if (count <= 0) {
            removeTempAlbum(albumId);
            referEditor.remove(KEY_ALBUM_REFERENCED_PREFIX + albumId);
        } else {
            hasRef = true;
            referEditor.putInt(KEY_ALBUM_REFERENCED_PREFIX + albumId, count);
        }
        return hasRef;
    }

    /**
     * Clears all three files, including every reference count and page.
     */
    public void clearAll() {
        referEditor.clear().commit();
        tempEditor.clear().commit();
        albumEditor.clear().commit();
    }
}
