/*
 * Test helper that opens the album detail as the app does and reads its screens. cacheFeedPage
 * fetches a feed page through ApiClient and stores it in CacheManager under "-47"; openFromFeed
 * then builds AlbumDetailContainerActivity on that cache, so the cache must be filled first.
 * pageFragment and page find a pager page by its "inPagerPosition" argument and are usable only
 * once the pager has created that page. views and texts walk a view tree depth-first in child
 * order, and until polls while also advancing the main looper.
 */
package com.tortatix.app.picisx.ui.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.core.cache.CacheManager;
import com.tortatix.app.picisx.model.Album;
import com.tortatix.app.picisx.model.net.AlbumWrap;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResult;
import com.tortatix.app.picisx.net.ResultListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Opens the album detail as the app does, and reads what its screens show. */
public final class DetailScreens {
    /**
     * Only static helpers, so no instances.
     */
    private DetailScreens() {
    }

    /**
     * Caches the first page of the "最新" tag (-47) as the home feed does, as a list answer that carries covers
     * only: the detail then fetches each album's images (pub/gallery).
     */
    public static void cacheFeedPage(int pageSize) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // The callback writes the list and the waitFor poll reads it, so it is held in an
        // AtomicReference.
        AtomicReference<List<Album>> page = new AtomicReference<>();
        ApiClient.getInstance(context).request(null, "pub/gallery/latest",
                new FormEncodingBuilder().add("page_size", pageSize + "").build(), new TypeToken<ApiResult<AlbumWrap>>() {
                }, new ResultListener<AlbumWrap>() {
                    @Override
                    public void onSuccess(AlbumWrap data) {
                        page.set(data.list);
                    }
                });
        // There is no failure path: if the request never succeeds, the wait ends only by
        // TestSupport.waitFor's own means.
        TestSupport.waitFor(() -> page.get() != null);
        for (Album album : page.get()) {
            // Clearing the images leaves covers only, so the detail has to fetch each album's
            // images itself.
            album.images = null;
        }
        // The "-47" key matches the subscribeId that openFromFeed passes, which is how the opened
        // detail finds this page.
        CacheManager.getInstance(context).saveAlbums("-47", page.get());
    }

    /**
     * Opens the cached feed's album at position as a feed card does (newest first: 1 家里的猫睡午觉, 2 海边日落, ...).
     * On a tall screen all rows of an album and its comments are laid out at once.
     */
    public static AlbumDetailContainerActivity openFromFeed(int position, boolean tall) {
        if (tall) {
            // The qualifier stays set for the rest of the test, so activities opened later are
            // tall too.
            RuntimeEnvironment.setQualifiers("h4000dp");
        }
        Bundle args = new Bundle();
        // The position in the cached list picks the album the detail starts on.
        args.putInt("position", position);
        args.putString("subscribeId", "-47");
        args.putInt("tag", AlbumDetailContainerFragment.SOURCE_SUBSCRIBE);
        AlbumDetailContainerActivity activity = Robolectric.buildActivity(AlbumDetailContainerActivity.class,
                AlbumDetailContainerActivity.newIntent(RuntimeEnvironment.getApplication(), args)).setup().get();
        // Robolectric's window manager never tells the window that it is visible; Fresco loads only then.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        return activity;
    }

    /** Opens album 1 from the feed and waits for its comments, newest first: 想摸 (QQ旅行者), 谢谢 (小明, to 小红), 好可爱 (小红). */
    public static AlbumDetailContainerActivity openAlbumOne(boolean tall, int comments) throws InterruptedException {
        cacheFeedPage(15);
        AlbumDetailContainerActivity activity = openFromFeed(0, tall);
        // Waits both for the page fragment and for the given number of comments, since the
        // comments load after a delay.
        until(() -> pageFragment(activity, 0) != null && comments(page(activity, 0)).size() == comments);
        return activity;
    }

    /** The comments shown on an album page. */
    public static List<String> comments(View page) {
        return texts(page, R.id.comment_content);
    }

    /** The row of the comment with that text. */
    public static View commentRow(View page, String comment) {
        for (View row : views(page, R.id.comment_item)) {
            if (texts(row, R.id.comment_content).contains(comment)) {
                return row;
            }
        }
        // Throwing AssertionError fails the calling test directly.
        throw new AssertionError("no comment " + comment);
    }

    /** Waits like TestSupport.waitFor, letting the app's delays (e.g. the 2 s before comments load) pass too. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        TestSupport.waitFor(() -> {
            // Each poll advances the main looper by 100 ms, so delayed posts run; plain
            // TestSupport.waitFor does not advance it.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        });
    }

    /** The view of the album page at the pager's position. */
    public static View page(AlbumDetailContainerActivity activity, int position) {
        // Throws NullPointerException if the page is not created yet, so callers wait on
        // pageFragment first.
        return pageFragment(activity, position).getView();
    }

    public static AlbumDetailFragment pageFragment(AlbumDetailContainerActivity activity, int position) {
        // Page fragments are children of the container fragment in R.id.main, and each one is
        // matched by its "inPagerPosition" argument.
        Fragment container = activity.getSupportFragmentManager().findFragmentById(R.id.main);
        for (Fragment fragment : container.getChildFragmentManager().getFragments()) {
            if (fragment instanceof AlbumDetailFragment
                    && fragment.getArguments().getInt("inPagerPosition") == position) {
                return (AlbumDetailFragment) fragment;
            }
        }
        // Null while the pager has not created that page yet.
        return null;
    }

    /** The texts of the shown views with the given id below root (0: all), in screen order. */
    public static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        for (View view : views(root, id)) {
            // Non-TextViews and hidden views are skipped, while views() itself also returns hidden
            // ones.
            if (view instanceof TextView && view.isShown()) {
                out.add(((TextView) view).getText().toString());
            }
        }
        return out;
    }

    /** The views below root with the given id (0: all). */
    public static List<View> views(View root, int id) {
        List<View> out = new ArrayList<>();
        // Id 0 matches every view, and the root itself counts, so the results start with it when
        // it matches.
        if (id == 0 || root.getId() == id) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Children are visited in index order, giving a depth-first pre-order list.
                out.addAll(views(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }
}
