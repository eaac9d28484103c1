/*
 * Keeps two maps of the selection: a working map that every edit changes at once, and a confirmed
 * copy. confirmChange copies working into confirmed; cancelChange copies confirmed back into
 * working. Both maps keep insertion order, so iteration follows pick order.
 */
package com.tortatix.app.picisx.ui.gallery.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The photo selection, keyed by path in the order the photos were picked. Changes go to the
 * working map at once; confirmChange keeps them, cancelChange goes back to the last kept state.
 */
public class PhotoHolder {
    private final LinkedHashMap<String, PhotoInfo> photos;
    private final LinkedHashMap<String, PhotoInfo> confirmed;

    public PhotoHolder(LinkedHashMap<String, PhotoInfo> photos) {
        // Keeps the caller's map itself, not a copy, so the caller sees every edit.
        this.photos = photos;
        // A copy, so the state at construction is what cancelChange goes back to until the first
        // confirmChange.
        this.confirmed = new LinkedHashMap<>(photos);
    }

    /**
     * The working map itself, so holders of it see every later change.
     */
    public Map<String, PhotoInfo> getPhotos() {
        return photos;
    }

    public boolean contains(String path) {
        return photos.containsKey(path);
    }

    public int size() {
        return photos.size();
    }

    public PhotoInfo get(String path) {
        return photos.get(path);
    }

    public void add(PhotoInfo photo) {
        // Adding a path that is already present replaces the PhotoInfo but keeps its original
        // place in the order.
        photos.put(photo.getPhotoPath(), photo);
    }

    public void remove(String path) {
        photos.remove(path);
    }

    public void confirmChange() {
        confirmed.clear();
        confirmed.putAll(photos);
    }

    public void cancelChange() {
        photos.clear();
        photos.putAll(confirmed);
    }

    /**
     * Empties both maps, so a later cancelChange cannot bring anything back.
     */
    public void clear() {
        photos.clear();
        confirmed.clear();
    }
}
