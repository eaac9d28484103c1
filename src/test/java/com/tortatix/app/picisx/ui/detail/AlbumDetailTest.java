/*
 * Robolectric tests for the album detail pager opened from a cached feed page: images, author and
 * counts load, a failed load recovers on retry, images on mobile data wait for a tap, and the next
 * page of the tag loads near the end. Each test resets singletons and the static feature switches,
 * starts a local ApiServer, caches a feed page through DetailScreens and opens the detail at a
 * position. Checks poll with until, which also advances the main looper so the app's delayed work
 * runs. Stopping and restarting the server mid-test makes requests fail and then succeed again.
 */
package com.tortatix.app.picisx.ui.detail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.core.cache.CacheManager;
import com.tortatix.app.picisx.core.image.PicIsXDraweeView;
import com.tortatix.app.picisx.core.util.FeatureSwitches;
import com.tortatix.app.picisx.ui.widget.OverScrollViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import apiserver.ApiServer;

import static com.tortatix.app.picisx.ui.detail.DetailScreens.texts;
import static com.tortatix.app.picisx.ui.detail.DetailScreens.until;
import static com.tortatix.app.picisx.ui.detail.DetailScreens.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlbumDetailTest {
    /**
     * Reassigned when a test restarts the server, so tearDown always stops the one currently
     * running.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // Static fields outlive a single test, so they are reset before each one.
        FeatureSwitches.autoPlayed = false;
        FeatureSwitches.forceEnabled = false;
        server = ApiServer.start(8090);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<View> shown(AlbumDetailContainerActivity activity, int position, int id) {
        AlbumDetailFragment page = DetailScreens.pageFragment(activity, position);
        // An empty list while the page fragment does not exist yet lets until keep polling instead
        // of throwing.
        return page == null ? Collections.<View>emptyList() : views(page.getView(), id);
    }

    @Test
    public void albumOpensWithItsImagesAuthorAndCountsFromTheServer() throws Exception {
        DetailScreens.cacheFeedPage(15);
        AlbumDetailContainerActivity activity = DetailScreens.openFromFeed(0, true);
        // Two image cards show once the detail has fetched album 0's images, since the cached feed
        // page carries covers only.
        until(() -> shown(activity, 0, R.id.card_img).size() == 2);
        View page = DetailScreens.page(activity, 0);
        // Id 0 collects every shown text on the page, so author and description are found
        // regardless of which views hold them.
        assertTrue(texts(page, 0).containsAll(Arrays.asList("小明", "家里的猫睡午觉")));
        // the last card counts 3 comments, 1 favourite (小红) and 2 likes (小红, QQ旅行者)
        assertEquals(Arrays.asList("3", "1", "2"), texts(page, R.id.check_text));
        // getImages(1) returning two images shows that the detail wrote the images it fetched back
        // to the cache.
        assertEquals(2, CacheManager.getInstance(activity).getImages(1).size());
        // the swipe tip shows on the first detail only
        assertNotNull(tip(activity));
        // The tip fragment is present on the first detail opened in this test and absent from the
        // second one.
        assertNull(tip(DetailScreens.openFromFeed(1, true)));
    }

    private static Fragment tip(AlbumDetailContainerActivity activity) {
        // The tip lives in the child fragment manager of the container fragment in R.id.main,
        // under the tag "tip".
        return activity.getSupportFragmentManager().findFragmentById(R.id.main).getChildFragmentManager().findFragmentByTag("tip");
    }

    @Test
    public void anAlbumThatFailedToLoadLoadsOnRetry() throws Exception {
        DetailScreens.cacheFeedPage(15);
        // The feed is cached while the server is up; stopping it afterwards makes only the
        // detail's own requests fail.
        server.stop();
        AlbumDetailContainerActivity activity = DetailScreens.openFromFeed(0, true);
        // The emptiness check comes first so get(0) is not called before the page exists.
        until(() -> !shown(activity, 0, R.id.common_retry_layout1).isEmpty()
                && shown(activity, 0, R.id.common_retry_layout1).get(0).isShown());
        View retry = shown(activity, 0, R.id.common_retry_layout1).get(0);
        assertTrue(retry.isShown());
        // Restarted on the same port before the tap, so the retry request reaches a live server.
        server = ApiServer.start(8090);
        retry.performClick();
        until(() -> shown(activity, 0, R.id.card_img).size() == 2);
        assertFalse(retry.isShown());
        assertEquals(2, shown(activity, 0, R.id.card_img).size());
    }

    @Test
    public void onMobileDataATappedImageAsksFirstAndAFailedOneIsRequestedAgain() throws Exception {
        // with the load-more switch off, mobile data preloads nothing: an image waits for its tap
        FeatureSwitches.getInstance(RuntimeEnvironment.getApplication()).setLoadMoreAuto(false);
        // Image caches are cleared so the image really has to be fetched rather than served from
        // an earlier load.
        TestSupport.clearImageCaches();
        DetailScreens.cacheFeedPage(15);
        AlbumDetailContainerActivity activity = DetailScreens.openFromFeed(0, true);
        until(() -> shown(activity, 0, R.id.card_img).size() == 2);
        PicIsXDraweeView image = (PicIsXDraweeView) shown(activity, 0, R.id.card_img).get(0);
        until(() -> image.getStatue() == PicIsXDraweeView.STATE_CLICK_PENDING);
        assertEquals(PicIsXDraweeView.STATE_CLICK_PENDING, image.getStatue());
        // The tap on a pending image shows the TipMobileLoad dialog in the page fragment's child
        // manager instead of loading at once.
        image.performClick();
        FragmentManager pageFragments = DetailScreens.pageFragment(activity, 0).getChildFragmentManager();
        TestSupport.waitFor(() -> pageFragments.findFragmentByTag("TipMobileLoad") != null);
        TipMobileLoadDialog dialog = (TipMobileLoadDialog) pageFragments.findFragmentByTag("TipMobileLoad");
        assertEquals(activity.getString(R.string.tip_no_wifi), texts(dialog.getView(), R.id.message).get(0));
        // Stopping the server before confirming makes the confirmed load fail, so the image ends
        // in STATE_ERROR.
        server.stop();
        dialog.getView().findViewById(R.id.positiveButton).performClick();
        until(() -> image.getStatue() == PicIsXDraweeView.STATE_ERROR);
        assertEquals(PicIsXDraweeView.STATE_ERROR, image.getStatue());
        server = ApiServer.start(8090);
        image.performClick();
        // Checked straight after the click, with no wait, so a tap on a failed image puts it in
        // STATE_REQUESTED at once.
        assertEquals(PicIsXDraweeView.STATE_REQUESTED, image.getStatue());
        until(() -> image.getStatue() == PicIsXDraweeView.STATE_LOADED);
        assertEquals(PicIsXDraweeView.STATE_LOADED, image.getStatue());
    }

    @Test
    public void swipingThroughATagLoadsItsNextPageNearTheEnd() throws Exception {
        // A page size of 2 puts only two albums in the tag's cached first page, so the pager
        // starts with 2 items.
        DetailScreens.cacheFeedPage(2);
        AlbumDetailContainerActivity activity = DetailScreens.openFromFeed(0, true);
        OverScrollViewPager pager = (OverScrollViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // the next page is asked for at once (within 3 of the end) but added only on the last album
        TestSupport.waitFor(() -> CacheManager.getInstance(activity).getPageCount("-47") == 2);
        assertEquals(2, CacheManager.getInstance(activity).getPageCount("-47"));
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        // Selecting the last album appends the next page, bringing the pager from 2 to 6 items.
        until(() -> pager.getAdapter().getCount() == 6);
        assertEquals(6, pager.getAdapter().getCount());
        // Position 1 of the feed is 海边日落, so its title confirms the page shows the right album.
        until(() -> texts(DetailScreens.page(activity, 1), 0).contains("海边日落"));
        assertTrue(texts(DetailScreens.page(activity, 1), 0).contains("海边日落"));
    }
}
