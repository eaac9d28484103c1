/*
 * Checks the home screen's album feed against an ApiServer started for each test and stopped after
 * it. It covers the newest albums and their covers, pull to refresh, paging with a network error,
 * a retry and an end in the footer, and paging after a swipe to another tab and back. It also
 * covers the cached list when the server is down and the card taps that open the detail screen.
 * post() and HomeScreen.call act on the server as the logged-in user; pull() and scrollToEnd() act
 * as a finger; brief() and footer() read the list.
 */
package com.tortatix.app.picisx.ui.home;

import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.core.image.PicIsXDraweeView;
import com.tortatix.app.picisx.core.util.UserSession;
import com.tortatix.app.picisx.endlessRecycleView.EndlessRecyclerAdapter;
import com.tortatix.app.picisx.endlessRecycleView.weight.LoadingFooter;
import com.tortatix.app.picisx.ui.detail.AlbumDetailContainerActivity;
import com.tortatix.app.picisx.util.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the album feed of a tag (the first tab, 最新: pub/gallery/latest), its covers through Fresco. */
@RunWith(RobolectricTestRunner.class)
public class AlbumListFragmentTest {
    /**
     * Not final, because the paging and cache tests stop it and start a new one.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        server = ApiServer.start(8090);
    }

    @After
    public void tearDown() {
        // The screens close before the server stops.
        HomeScreen.closeAll();
        server.stop();
    }

    @Test
    public void theFeedListsTheNewestAlbumsAndAPullRefreshesIt() throws Exception {
        TestSupport.login("13800000001", "123456");
        HomeActivity home = HomeScreen.open().get();
        // The server starts with six albums, as every test sees before posting.
        TestSupport.waitFor(() -> HomeScreen.albumCount(home) == 6);
        assertEquals("家里的猫睡午觉", brief(home, 0));
        PicIsXDraweeView cover = (PicIsXDraweeView) HomeScreen.card(home, 0).findViewById(R.id.card_img);
        // Covers load asynchronously, so the state is polled until the final image is in.
        TestSupport.waitFor(() -> cover.getStatue() == PicIsXDraweeView.STATE_LOADED);
        assertEquals("the cover's final image", PicIsXDraweeView.STATE_LOADED, cover.getStatue());

        post("刚发的");
        pull(HomeScreen.shownList(home).getView());
        // The new album appears only after the pull refreshes the feed, and then it is at the top.
        TestSupport.waitFor(() -> HomeScreen.albumCount(home) == 7);
        assertEquals("刚发的", brief(home, 0));
    }

    @Test
    public void theEndOfAFullPageLoadsTheNextOneWithRetryAndEndInTheFooter() throws Exception {
        TestSupport.login("13800000001", "123456");
        // The 6 albums at start plus these 10 make 16, one more than the 15 of a full first page.
        post("1", "2", "3", "4", "5", "6", "7", "8", "9", "10");
        // After logout the feed is read as a guest; the albums stay on the server.
        UserSession.getInstance(RuntimeEnvironment.getApplication()).logout();
        HomeActivity home = HomeScreen.open().get();
        TestSupport.waitFor(() -> HomeScreen.albumCount(home) == 15);
        assertEquals(15, HomeScreen.albumCount(home));

        // With the server down, reaching the end of the list fails the next-page request and the
        // footer shows NetWorkError.
        server.stop();
        scrollToEnd(home);
        TestSupport.waitFor(() -> footer(home).getState() == LoadingFooter.State.NetWorkError);
        assertEquals(LoadingFooter.State.NetWorkError, footer(home).getState());
        // A new server on the same port serves the next page once the footer is tapped.
        server = ApiServer.start(8090);
        footer(home).performClick();
        // 15 + 1 = 16: the second page holds only the last and oldest album.
        TestSupport.waitFor(() -> HomeScreen.albumCount(home) == 16);
        assertEquals("footer " + footer(home).getState(), 16, HomeScreen.albumCount(home));
        assertEquals("今天的笑话", brief(home, 15));

        // The second page was shorter than a full 15, so reaching the end again leaves the footer
        // at TheEnd.
        scrollToEnd(home);
        assertEquals(LoadingFooter.State.TheEnd, footer(home).getState());
    }

    @Test
    public void aFullPageSwipedFarAwayAndBackStillLoadsTheNextOne() throws Exception {
        TestSupport.login("13800000001", "123456");
        post("1", "2", "3", "4", "5", "6", "7", "8", "9", "10");
        // Subscribing five tags gives six tabs, counting the latest tab.
        HomeScreen.call("usr/sub_tags", "tag_ids", "1,2,3,4,5");
        HomeActivity home = HomeScreen.open().get();
        TestSupport.waitFor(() -> HomeScreen.tabs(home).size() == 6 && HomeScreen.albumCount(home) == 15);
        ViewPager pager = (ViewPager) home.findViewById(R.id.home_view_pager);
        // Without smooth scrolling the pager jumps to tab 4 and back; tab 4 is beyond the pager's
        // default offscreen limit of one page from the first tab.
        pager.setCurrentItem(4, false);
        HomeScreen.animate();
        pager.setCurrentItem(0, false);
        HomeScreen.animate();

        // The next page must still load after that round trip.
        scrollToEnd(home);
        TestSupport.waitFor(() -> HomeScreen.albumCount(home) == 16);
        assertEquals("footer " + footer(home).getState(), 16, HomeScreen.albumCount(home));
    }

    @Test
    public void withoutTheServerAnEmptyListShowsTheErrorAndAFilledOneItsCachedAlbums() throws Exception {
        // The server is down from the start, so the empty list shows its error layout.
        server.stop();
        ActivityController<HomeActivity> offline = HomeScreen.open();
        AlbumListFragment list = HomeScreen.shownList(offline.get());
        TestSupport.waitFor(() -> list.loadingHelper.emptyLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, list.loadingHelper.emptyLayout.getVisibility());
        // The activity is taken through pause, stop and destroy before the next one opens.
        offline.pause().stop().destroy();

        server = ApiServer.start(8090);
        // Online the six albums load, which leaves them cached.
        ActivityController<HomeActivity> online = HomeScreen.open();
        TestSupport.waitFor(() -> HomeScreen.albumCount(online.get()) == 6);
        online.pause().stop().destroy();

        server.stop();
        HomeActivity cached = HomeScreen.open().get();
        // Read right after open with the server down: the six cached albums show without any wait.
        assertEquals(6, HomeScreen.albumCount(cached));
        assertEquals("家里的猫睡午觉", brief(cached, 0));
    }

    @Test
    public void aCardsImageOpensItsDetailAndItsReplyCountTheComments() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = HomeScreen.open().get();
        TestSupport.waitFor(() -> HomeScreen.albumCount(home) == 6);

        // Card 1's image opens AlbumDetailContainerActivity with its position in fragmentBundle
        // and fromComment false.
        HomeScreen.card(home, 1).findViewById(R.id.card_img).performClick();
        android.content.Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(AlbumDetailContainerActivity.class.getName(), detail.getComponent().getClassName());
        Bundle args = detail.getBundleExtra("fragmentBundle");
        assertEquals(1, args.getInt("position"));
        assertEquals("-47", args.getString("subscribeId"));
        assertFalse(args.getBoolean("fromComment"));

        // The reply count opens the same screen with fromComment true.
        HomeScreen.card(home, 1).findViewById(R.id.card_reply).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getBundleExtra("fragmentBundle").getBoolean("fromComment"));
    }

    private static String brief(HomeActivity home, int position) {
        return ((TextView) HomeScreen.card(home, position).findViewById(R.id.card_brief)).getText().toString();
    }

    private static LoadingFooter footer(HomeActivity home) {
        // The footer belongs to the EndlessRecyclerAdapter that wraps the list.
        return (LoadingFooter) ((EndlessRecyclerAdapter) HomeScreen.shownList(home).recyclerView.getAdapter()).getFooter();
    }

    /** A finger flicks the list from its top to its last row (the footer, once there is one). */
    private static void scrollToEnd(HomeActivity home) {
        RecyclerView list = HomeScreen.shownList(home).recyclerView;
        HomeScreen.card(home, 0);
        // The last position is the footer once the adapter has one; the two animate calls let the
        // smooth scroll run and settle.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        HomeScreen.animate();
        HomeScreen.animate();
    }

    /** A finger pulls the list down from its top and lets go. */
    private static void pull(View list) {
        // Pending animation runs first so that the list rests at its top before the drag.
        HomeScreen.animate();
        long t = SystemClock.uptimeMillis();
        // All events share time t; the finger goes down at y 50, moves from 100 to 900 in 50-pixel
        // steps and lifts at 900, a drag of 850 pixels.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 100; y <= 900; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    /** Posts galleries as the logged-in user, as the app's post screen does (usr/upload_image, usr/post_gallery). */
    private static void post(String... descriptions) throws Exception {
        // One 40 x 30 PNG is encoded once and uploaded for every gallery.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        long created = 0;
        for (String description : descriptions) {
            // Each gallery gets its own upload, and the img_token it returns is posted with the
            // text.
            String token = HomeScreen.call("usr/upload_image", new MultipartBuilder().type(MultipartBuilder.FORM)
                    .addFormDataPart("image", "a.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray()))
                    .build()).getAsJsonObject().get("img_token").getAsString();
            // Only the last created_at is kept, which belongs to the newest gallery of the batch.
            created = HomeScreen.call("usr/post_gallery", "content", description, "img_tokens", token)
                    .getAsJsonObject().get("created_at").getAsLong();
        }
        // A first page asks for what is older than now (in seconds): the new galleries count from the next second.
        long posted = created;
        // posted is an unchanging copy of created so that the lambda can capture it; with no
        // descriptions, created stays 0.
        TestSupport.waitFor(() -> TimeUtils.getServerTimeSeconds() > posted);
    }
}
