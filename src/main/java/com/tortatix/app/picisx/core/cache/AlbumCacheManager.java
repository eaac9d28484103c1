/*
 * Each getInstance call wraps CacheManager.getInstance(context) in a new object. getAlbums and
 * saveAlbum forward to getAlbumsForTag and updateAlbum unchanged, so any null or empty result
 * comes from CacheManager.
 */
package com.tortatix.app.picisx.core.cache;

import android.content.Context;

import com.tortatix.app.picisx.model.Album;

import java.util.List;

/**
 * The message screens' name for CacheManager's album calls; handed on to it.
 */
public class AlbumCacheManager {

    private final CacheManager cacheManager;

    private AlbumCacheManager(Context context) {
        cacheManager = CacheManager.getInstance(context);
    }

    public static AlbumCacheManager getInstance(Context context) {
        return new AlbumCacheManager(context);
    }

    public List<Album> getAlbums(String tagId) {
        return cacheManager.getAlbumsForTag(tagId);
    }

    public void saveAlbum(Album album) {
        cacheManager.updateAlbum(album);
    }
}
