/*
 * Exercises CacheManager's tag and album caches, with AppPreferences holding the stored state. The
 * local API server is started only in tests that need answers. The lists from getSubscribedTags
 * and getAllTags are kept by reference, and the tests watch them fill when the server answers.
 * Calling resetSingletons in the middle of a test acts as an app restart, because a new
 * CacheManager has to reload from storage.
 */
package com.tortatix.app.picisx.core.cache;

import android.content.Context;

import com.tortatix.app.picisx.AppStart;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.bus.RxBus;
import com.tortatix.app.picisx.bus.TaggedPair;
import com.tortatix.app.picisx.core.util.AppPreferences;
import com.tortatix.app.picisx.model.Album;
import com.tortatix.app.picisx.model.AlbumTag;
import com.tortatix.app.picisx.model.net.TagWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The tag lists that the home tabs show. */
@RunWith(RobolectricTestRunner.class)
public class TagCacheTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @After
    public void tearDown() {
        // Not every test starts a server, so a null one is skipped.
        if (server != null) {
            server.stop();
        }
    }

    private static List<Integer> ids(List<AlbumTag> tags) {
        List<Integer> ids = new ArrayList<>();
        for (AlbumTag tag : tags) {
            ids.add(tag.id);
        }
        return ids;
    }

    /** A guest starts with the bundled 最新 (-47); the server's default tags follow it once pub/tags answers. */
    @Test
    public void guestGetsLatestThenServerDefaults() throws Exception {
        server = ApiServer.start(8090);
        List<Integer> events = new ArrayList<>();
        // Records the tag of each TaggedPair posted; the wait below looks for tag 6.
        RxBus.getInstance().asObservable().subscribe(e -> events.add(((TaggedPair) e).getTag()));
        CacheManager cache = CacheManager.getInstance(app);
        // preloadAll fills the subscribed list with the bundled tag at once, as the next
        // assertions show, and pub/tags answers later.
        cache.preloadAll();
        List<AlbumTag> mine = cache.getSubscribedTags();
        assertEquals(-47, mine.get(0).id);
        assertEquals("最新", mine.get(0).tag);

        TestSupport.waitFor(() -> events.contains(6));
        // The server's defaults 1, 2 and 4 follow the bundled -47, which stays first.
        assertEquals(Arrays.asList(-47, 1, 2, 4), ids(cache.getSubscribedTags()));
    }

    /** All tags are fetched again only once a day has passed since the stored list changed, on a clock that a reboot does not restart. */
    @Test
    public void allTagsRefreshDaily() throws Exception {
        AppPreferences store = AppPreferences.getInstance(app);
        store.setAllTag(new TagWrapper(new ArrayList<>(Arrays.asList(new AlbumTag(1, "萌宠"), new AlbumTag(2, "风景"))), 2));
        // Two tags are stored with the update time set to now, so the stored list counts as fresh.
        store.setTagUpdateTime(System.currentTimeMillis());
        CacheManager cache = CacheManager.getInstance(app);
        List<AlbumTag> all = cache.getAllTags();
        // With no server running yet, the list must still hold the two stored tags.
        AppStart.settle(300);
        assertEquals(2, all.size());

        server = ApiServer.start(8090);
        cache.getAllTags();
        AppStart.settle(300);
        // This is the same list reference: an answer to a request would have changed its size.
        assertEquals("within the day: no request", 2, all.size());

        // A list exactly one day old counts as due.
        store.setTagUpdateTime(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
        cache.getAllTags();
        // The server's list of 5 tags, ids 1 to 5, replaces the stored two in the same list
        // object.
        TestSupport.waitFor(() -> all.size() == 5);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), ids(all));
    }

    /** After a login, the user's own tags that answer before pub/tags get no default tags added behind them. */
    @Test
    public void ownTagsAnsweredBeforePubTagsGetNoDefaultsAdded() throws Exception {
        server = ApiServer.start(8090);
        // Logged in, getSubscribedTags asks for the user's own tags.
        TestSupport.login("13800000001", "123456");
        AppPreferences store = AppPreferences.getInstance(app);
        List<AlbumTag> mine = CacheManager.getInstance(app).getSubscribedTags();
        // Waits until the first-get flag clears and the user's tag 3 arrives; the settle then lets
        // any later pub/tags answer land.
        TestSupport.waitFor(() -> !store.isFirstGetSub() && ids(mine).contains(3));
        AppStart.settle(300);
        // The user's own tags follow the bundled -47, with no default such as 4 added.
        assertEquals(Arrays.asList(-47, 1, 2, 3), ids(mine));

        // Setting the first-get flag again and the tag time to 0 makes both lists ask again, and
        // neither answer may add defaults behind the user's tags.
        store.setFirstGetSub(true);
        CacheManager.getInstance(app).getSubscribedTags();
        AppStart.settle(300);
        store.setTagUpdateTime(0);
        CacheManager.getInstance(app).getAllTags();
        AppStart.settle(300);
        assertEquals(Arrays.asList(-47, 1, 2, 3), ids(mine));
    }

    /** A favourite added after a restart, before the favourites were read, keeps the stored ones. */
    @Test
    public void favoriteAddedAfterRestartKeepsTheOthers() throws Exception {
        // A reset follows each addAlbum, so the second addAlbum runs on a new CacheManager that
        // has not yet read the stored favourites.
        CacheManager.getInstance(app).addAlbum(new Album(1));
        TestSupport.resetSingletons();
        CacheManager.getInstance(app).addAlbum(new Album(2));
        TestSupport.resetSingletons();
        // The comparison uses Album equality in the order the albums were added.
        assertEquals(Arrays.asList(new Album(1), new Album(2)), CacheManager.getInstance(app).getFavorites());
    }

    /** An album copy dropped with its tag's pages is counted afresh when kept again, and dropped with them again. */
    @Test
    public void albumCopyIsCountedAfreshOnceDropped() {
        CacheManager cache = CacheManager.getInstance(app);
        List<Album> page = Collections.singletonList(new Album(9));
        cache.updateAlbum(new Album(9));
        cache.saveAlbums("7", page);
        // The second save of tag "7"'s page drops the copy that updateAlbum kept.
        cache.saveAlbums("7", page);
        assertNull(cache.getAlbumById(9));
        cache.updateAlbum(new Album(9));
        // The copy kept again after the drop must also go with the next save of tag "7"'s page.
        cache.saveAlbums("7", page);
        assertNull(cache.getAlbumById(9));
    }
}
