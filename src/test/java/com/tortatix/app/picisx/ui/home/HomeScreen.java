/*
 * Helpers the home tests share: opening HomeActivity with the intent that
 * HomeActivity.createIntent builds, finding the shown tab's AlbumListFragment and its cards,
 * running the main looper's clock, and asking the server through the app's own ApiClient. Every
 * controller that open builds stays in OPENED until closeAll destroys it, so the tests call
 * closeAll in tearDown. shownList underlies albumCount and card, and card relies on animate to lay
 * out the scrolled row. call blocks until the client's listener has handed over data.
 */
package com.tortatix.app.picisx.ui.home;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.endlessRecycleView.EndlessRecyclerAdapter;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResult;
import com.tortatix.app.picisx.net.ResultListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps the home tests share: Home opened as LoadingActivity opens it, its tabs and lists, the server asked. */
public final class HomeScreen {
    /**
     * This list is static, so it outlives a single test. Only closeAll empties it.
     */
    private static final List<ActivityController<HomeActivity>> OPENED = new ArrayList<>();

    private HomeScreen() {
    }

    public static ActivityController<HomeActivity> open() {
        Context app = RuntimeEnvironment.getApplication();
        // The controller is recorded before setup runs, so a Home whose setup fails is still
        // closed later.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.createIntent(app));
        OPENED.add(home);
        return home.setup();
    }

    /** Closes the Homes that a test left open, so that they hear no later test's events. */
    public static void closeAll() {
        for (ActivityController<HomeActivity> home : OPENED) {
            // Homes that are already destroyed are skipped, since pause, stop and destroy would
            // run on an ended lifecycle.
            if (!home.get().isDestroyed()) {
                home.pause().stop().destroy();
            }
        }
        OPENED.clear();
    }

    public static List<String> tabs(HomeActivity home) {
        TabLayout tabs = (TabLayout) home.findViewById(R.id.top_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    /** The album list of the tab in view. */
    public static AlbumListFragment shownList(HomeActivity home) {
        // The pages live in the child fragment manager of the fragment in R.id.container. The
        // shown one is the AlbumListFragment whose pager position equals the ViewPager's current
        // item. With no match the method returns null, and albumCount and card then fail on the
        // null.
        Fragment homeFragment = home.getSupportFragmentManager().findFragmentById(R.id.container);
        int current = ((ViewPager) home.findViewById(R.id.home_view_pager)).getCurrentItem();
        for (Fragment page : homeFragment.getChildFragmentManager().getFragments()) {
            if (page instanceof AlbumListFragment && ((AlbumListFragment) page).getPagerPosition() == current) {
                return (AlbumListFragment) page;
            }
        }
        return null;
    }

    /** How many albums the list of the tab in view shows. */
    public static int albumCount(HomeActivity home) {
        EndlessRecyclerAdapter adapter = (EndlessRecyclerAdapter) shownList(home).recyclerView.getAdapter();
        // Only albums are counted. For example, with six albums, one header and one footer,
        // getItemCount gives 8, and 8 - 1 - 1 = 6.
        return adapter.getItemCount() - adapter.getHeaderCount() - adapter.getFooterCount();
    }

    /** The card at position in the list of the tab in view, scrolled into sight. */
    public static View card(HomeActivity home, int position) {
        RecyclerView list = shownList(home).recyclerView;
        // Scrolling and then running the clock lays the row out. Without that,
        // findViewHolderForAdapterPosition can return null for a row off screen.
        list.scrollToPosition(position);
        animate();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The ids ("_id") of the items of a list answer. */
    public static List<Integer> ids(JsonElement data) {
        List<Integer> ids = new ArrayList<>();
        // data must be an object with a "list" array, and every item must be an object with an
        // integer "_id". Any other shape throws.
        for (JsonElement item : data.getAsJsonObject().getAsJsonArray("list")) {
            ids.add(item.getAsJsonObject().get("_id").getAsInt());
        }
        return ids;
    }

    /** Lets the main looper's clock run, so that scrolls and slides end. */
    public static void animate() {
        // Two seconds of looper time is enough for the scrolls and slides these tests wait on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The data of the server's answer, asked with the app's client (and the session's token). */
    public static JsonElement call(String path, String... form) throws InterruptedException {
        FormEncodingBuilder body = new FormEncodingBuilder();
        // form is read as name, value pairs, so ("gallery_id", "2") becomes one field. An odd
        // length throws on the last name, and an empty form gives an empty body.
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        return call(path, body.build());
    }

    public static JsonElement call(String path, RequestBody body) throws InterruptedException {
        AtomicReference<JsonElement> data = new AtomicReference<>();
        ApiClient.getInstance(RuntimeEnvironment.getApplication()).request(null, path, body,
                new TypeToken<ApiResult<JsonElement>>() {
                }, new ResultListener<JsonElement>() {
                    @Override
                    public void onSuccess(JsonElement result) {
                        // A null result is stored as JsonNull, so the wait below also ends for
                        // answers that carry no data. data stays null only if onSuccess never
                        // runs.
                        data.set(result == null ? JsonNull.INSTANCE : result);
                    }
                });
        TestSupport.waitFor(() -> data.get() != null);
        // If onSuccess never ran, this assertion fails with the path in its message.
        assertNotNull(path + " refused", data.get());
        return data.get();
    }
}
