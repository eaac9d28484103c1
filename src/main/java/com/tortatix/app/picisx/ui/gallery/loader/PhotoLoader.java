/*
 * Loads the device's images once through an AsyncTaskLoader and keeps the first result. FolderTask
 * queries MediaStore newest first and groups the photos by parent directory. It puts an all-photos
 * folder at index 0, followed by one folder per directory in order of each directory's newest
 * photo. addPhoto then edits that same list in place, so the screen holding it sees the new photo
 * without another query.
 */
package com.tortatix.app.picisx.ui.gallery.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.ui.gallery.bean.PhotoFolderInfo;
import com.tortatix.app.picisx.ui.gallery.bean.PhotoInfo;
import com.tortatix.app.picisx.ui.gallery.util.PhotoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's images from MediaStore into folders, off the main thread through the
 * activity's LoaderManager. The first folder holds every photo; the others follow the image
 * folders, newest photos first.
 */
public class PhotoLoader implements LoaderManager.LoaderCallbacks<List<PhotoFolderInfo>> {
    /**
     * Identifies this loader in the activity's LoaderManager; initLoader with the same id reuses
     * the existing loader instead of creating a second one.
     */
    private static final int LOADER_ID = 41;
    /**
     * loadInBackground reads columns by index, so this order (id, path, width, height, size) must
     * stay in step with it.
     */
    private static final String[] PROJECTION = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.SIZE};

    public interface PhotoLoadCallback {
        void onFoldersLoaded(List<PhotoFolderInfo> folders);

        void onPhotoRemoved(String folderPath, PhotoInfo photo);

        void onPhotoAdded(String folderPath, PhotoInfo photo);
    }

    private final Context context;
    private final ContentResolver resolver;
    private final PhotoLoadCallback callback;
    /**
     * Null until the first load finishes; until then, addPhoto only scans the file and tells the
     * callback.
     */
    private List<PhotoFolderInfo> folders;

    /**
     * context must be a FragmentActivity: its LoaderManager runs the query.
     */
    public PhotoLoader(Context context, ContentResolver resolver, PhotoLoadCallback callback) {
        this.context = context;
        this.resolver = resolver;
        this.callback = callback;
    }

    /**
     * The folders reach the callback once, after the activity has started.
     */
    public void load() {
        ((FragmentActivity) context).getSupportLoaderManager().initLoader(LOADER_ID, null, this);
    }

    /**
     * Puts a photo just taken first in the all-photos folder and in its own folder when that is
     * listed, has the media scanner add it to MediaStore, and tells the callback.
     */
    public void addPhoto(Context context, String path, PhotoInfo photo) {
        File file = new File(path);
        // The new file is not in MediaStore yet, so its size and dimensions are read from disk.
        Point size = PhotoUtils.getImageSize(path);
        photo.setWidth(size.x);
        photo.setHeight(size.y);
        photo.setSize(file.length());
        String folderPath = file.getParent();
        if (folders != null) {
            // Index 0 is always the all-photos folder; inserting at 0 keeps the newest photo
            // first.
            folders.get(0).addPhoto(0, photo);
            PhotoFolderInfo folder = findFolder(folders, folderPath);
            // A photo in a directory that was not listed at load time gets no folder of its own
            // here; the callback still receives its folder path.
            if (folder != null) {
                folder.addPhoto(0, photo);
                folder.setCover(photo);
            }
        }
        // The scan runs asynchronously with no completion callback, so the callback below fires
        // before MediaStore has the photo.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        callback.onPhotoAdded(folderPath, photo);
    }

    @Override
    public Loader<List<PhotoFolderInfo>> onCreateLoader(int id, Bundle args) {
        // Called by LoaderManager only when no loader with this id exists yet.
        return new FolderTask(context, resolver);
    }

    @Override
    public void onLoadFinished(Loader<List<PhotoFolderInfo>> loader, List<PhotoFolderInfo> data) {
        // Later loads (the activity starting again) keep the folders this screen already shows.
        if (folders == null) {
            folders = data;
            callback.onFoldersLoaded(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<PhotoFolderInfo>> loader) {
    }

    private static PhotoFolderInfo findFolder(List<PhotoFolderInfo> folders, String path) {
        // Starts at 1 so the all-photos folder is never matched.
        for (int i = 1; i < folders.size(); i++) {
            if (folders.get(i).getPath().equals(path)) {
                return folders.get(i);
            }
        }
        return null;
    }

    private static class FolderTask extends AsyncTaskLoader<List<PhotoFolderInfo>> {
        private final ContentResolver resolver;

        FolderTask(Context context, ContentResolver resolver) {
            super(context);
            this.resolver = resolver;
        }

        @Override
        protected void onStartLoading() {
            // Every start queries again; onLoadFinished decides whether the result is used.
            forceLoad();
        }

        @Override
        public List<PhotoFolderInfo> loadInBackground() {
            List<PhotoInfo> all = new ArrayList<>();
            Map<String, PhotoFolderInfo> byPath = new LinkedHashMap<>();
            // Rows come newest modified first, which gives both the photo order and the folder
            // order.
            Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            // A null cursor leaves every list empty, and the result is just an empty all-photos
            // folder with no cover.
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        PhotoInfo photo = new PhotoInfo(cursor.getInt(0), cursor.getString(1));
                        photo.setWidth(cursor.getInt(2));
                        photo.setHeight(cursor.getInt(3));
                        photo.setSize(cursor.getLong(4));
                        all.add(photo);
                        File dir = new File(photo.getPhotoPath()).getParentFile();
                        PhotoFolderInfo folder = byPath.get(dir.getPath());
                        if (folder == null) {
                            // Ids count up from 1 in the order folders are first seen, since 0
                            // belongs to the all-photos folder. The first photo seen in a folder
                            // is its newest, so it becomes the cover.
                            folder = new PhotoFolderInfo(byPath.size() + 1, dir.getName(), dir.getPath(), photo,
                                    new ArrayList<PhotoInfo>());
                            byPath.put(dir.getPath(), folder);
                        }
                        // Added after the map entry is made, so the cover photo is also the
                        // folder's first photo.
                        folder.addPhoto(photo);
                    }
                } finally {
                    cursor.close();
                }
            }
            List<PhotoFolderInfo> folders = new ArrayList<>();
            // Its cover is the newest photo overall, or null when there are no photos; the
            // per-folder entries follow in LinkedHashMap insertion order.
            folders.add(new PhotoFolderInfo(0, getContext().getString(R.string.all_photos), "",
                    all.isEmpty() ? null : all.get(0), all));
            folders.addAll(byPath.values());
            return folders;
        }
    }
}
