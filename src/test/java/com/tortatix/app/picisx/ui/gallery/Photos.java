/*
 * Gives the gallery tests a device with photos: add() writes small PNG files under external
 * storage and records their paths in one static list. The Media provider, registered by install()
 * under MediaStore's authority, answers every query from that list. install() clears the list, so
 * it must run before add(), and both must run before the picker queries. row() reaches a laid-out
 * list cell, and myGalleries() reads the user's galleries back from the server for the post tests.
 */
package com.tortatix.app.picisx.ui.gallery;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.model.Album;
import com.tortatix.app.picisx.model.net.AlbumWrap;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResponse;
import com.tortatix.app.picisx.net.ResultListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/** The device's photos for the gallery tests: image files made here, listed by a media provider as MediaStore does. */
public final class Photos {
    /**
     * Shared by add() and Media.query; it is static, so it lasts across tests until install()
     * clears it.
     */
    private static final List<String> PATHS = new ArrayList<>();

    private Photos() {
    }

    /** Answers MediaStore's image queries with the files of add(), newest first. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection as its columns, and each row fills them by
            // position with id, path, width, height and size; the projection must have exactly
            // five columns in that order or addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Walking backwards lists the last added file first; the selection, its arguments and
            // the sort order are ignored.
            for (int i = PATHS.size() - 1; i >= 0; i--) {
                File file = new File(PATHS.get(i));
                // Ids are the one-based add order, so the third photo gets id 3; 40 and 30 match
                // the image that add() writes.
                cursor.addRow(new Object[]{i + 1, file.getPath(), 40, 30, file.length()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** An empty device whose media provider is in place. */
    public static void install() {
        // Emptying the list first means a test sees only its own photos.
        PATHS.clear();
        // The authority is media, the one that MediaStore's content Uris use.
        Robolectric.setupContentProvider(Media.class, "media");
    }

    /** A 40 x 30 PNG written to folder dir of external storage, listed as the newest photo. */
    public static String add(String dir, String name) throws IOException {
        File file = new File(new File(Environment.getExternalStorageDirectory(), dir), name);
        // The folder is created first so that ImageIO can open the file inside it.
        file.getParentFile().mkdirs();
        // The PNG is a real file, so file.length() in the query gives its true size.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        PATHS.add(file.getPath());
        return file.getPath();
    }

    /** The view id of row position in list (the row itself for id 0), scrolled into sight. */
    public static View row(RecyclerView list, int position, int id) {
        // A cell only has a view holder once it is scrolled into sight and laid out, which the
        // idle does; otherwise findViewHolderForAdapterPosition returns null and the next line
        // fails.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? item : item.findViewById(id);
    }

    /** The logged-in user's galleries as the server now holds them (usr/my_galleries), newest first. */
    public static List<Album> myGalleries() throws InterruptedException {
        // The result comes back through the listener, and the atomic reference carries it to the
        // polling below.
        AtomicReference<List<Album>> list = new AtomicReference<>();
        // Asks for one page of up to 50 galleries.
        ApiClient.getInstance(RuntimeEnvironment.getApplication()).request(null, "usr/my_galleries",
                new FormEncodingBuilder().add("page_size", "50").build(), new TypeToken<ApiResponse<AlbumWrap>>() {
                }, new ResultListener<AlbumWrap>() {
                    @Override
                    public void onSuccess(AlbumWrap wrap) {
                        list.set(wrap.list);
                    }
                });
        // Only onSuccess fills the reference, so a failed request leaves it null and this wait
        // unmet.
        TestSupport.waitFor(() -> list.get() != null);
        return list.get();
    }
}
