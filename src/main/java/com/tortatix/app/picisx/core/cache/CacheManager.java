/*
 * Singleton facade that owns one instance each of the tag, tag-album, favorite, image and watched
 * caches and routes callers to them. It is built on the first getInstance call with the
 * application context, and the constructor opens every cache's storage at once. Adding, updating
 * or removing a favorite touches two caches: it also refreshes the album's reference-counted temp
 * copy in TagAlbumCache.
 */
package com.tortatix.app.picisx.core.cache;

import android.content.Context;
import android.support.annotation.NonNull;

import com.tortatix.app.picisx.model.Album;
import com.tortatix.app.picisx.model.AlbumTag;
import com.tortatix.app.picisx.model.Image;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CacheManager {

    private static final String TAG = CacheManager.class.getSimpleName();

    private static CacheManager instance;

    private TagCache tagCache;
    private TagAlbumCache tagAlbumCache;
    private AlbumCache albumCache;
    private ImageCache imageCache;
    private WatchedCache watchedCache;

    private CacheManager(Context context) {
        tagCache = new TagCache(context);
        tagAlbumCache = new TagAlbumCache(context);
        albumCache = new AlbumCache(context);
        imageCache = new ImageCache(context);
        watchedCache = new WatchedCache(context);
    }

    /**
     * Once the instance exists, the context passed to later calls is ignored.
     */
    public static CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Loads tags and favorites into memory; the two tag calls may also start remote requests.
     */
    public void preloadAll() {
        getAllTags();
        getSubscribedTags();
        getFavorites();
    }

    /**
     * cacheAlbum both rewrites the temp copy and adds one reference, so each update raises that
     * album's count.
     */
    public void updateAlbum(Album album) {
        // Update cache
        tagAlbumCache.cacheAlbum(album);
        albumCache.updateAlbum(album);
    }

    public List<AlbumTag> getAllTags() {
        return tagCache.getAllTags();
    }

    public List<AlbumTag> getSubscribedTags() {
        return tagCache.getMyTags();
    }

    /**
     * Passing true requests usr/subscribes for a logged-in user even when tags are already in
     * memory.
     */
    public List<AlbumTag> getSubscribedTags(boolean forceReset) {
        return tagCache.loadMyTags(forceReset);
    }

    public List<Album> getAlbumsForTag(String tag) {
        return tagAlbumCache.getAlbumsForTag(tag);
    }

    public List<Album> getAlbumPage(String tag, int page) {
        List<Album> list = tagAlbumCache.getAlbumPage(tag, page);
        return list == null ? new ArrayList<Album>() : list;
    }

    public void addAlbum(Album album) {
        tagAlbumCache.cacheAlbum(album);
        albumCache.addAlbum(album);
    }

    public int getPageCount(String tag) {
        return tagAlbumCache.getPageCount(tag);
    }

    /**
     * Reads only the temp copy written by cacheAlbum, not the favorites or page stores.
     */
    public Album getAlbumById(int albumId) {
        return tagAlbumCache.getTempAlbum(String.valueOf(albumId));
    }

    public void saveAlbums(String tag, @NonNull List<Album> albums) {
        tagAlbumCache.saveAlbums(tag, albums);
    }

    public void appendAlbums(String tag, @NonNull List<Album> albums) {
        // An empty set means no album gets an extra reference; the list is stored as the page
        // after the tag's current last one, e.g. page 3 when two pages exist.
        tagAlbumCache.savePage(tag, albums, new HashSet<String>());
    }

    public void removeAlbum(Album album) {
        // Removed from favorites first, then a temp copy is written and its reference count
        // raised.
        albumCache.removeAlbum(album);
        tagAlbumCache.cacheAlbum(album);
    }

    public void replaceFavorites(List<Album> favlist) {
        albumCache.replaceAll(favlist);
    }

    public void appendFavorites(List<Album> albums) {
        albumCache.appendAlbums(albums);
    }

    public List<Album> getFavorites() {
        return albumCache.getAlbums();
    }

    public List<Image> getImages(int albumId) {
        return imageCache.getImages(String.valueOf(albumId));
    }

    public void saveImages(Album album) {
        imageCache.putImages(String.valueOf(album.id), album.images);
    }

    public void saveTags(List<AlbumTag> myList) {
        tagCache.saveMyTags(myList);
    }

    public void clearImageState() {
        imageCache.clearAll();
        watchedCache.clearAll();
    }

    /**
     * Resets every cache; TagCache.clearMyTags drops only the user's tags, so the list of all tags
     * stays in memory.
     */
    public void clearAll() {
        tagCache.clearMyTags();
        albumCache.reset();
        imageCache.clearAll();
        tagAlbumCache.clearAll();
        watchedCache.clearAll();
    }
}
