/*
 * Robolectric tests of ApplyMessageFragment hosted in TopBarTemplateActivity, whose rows carry a
 * swipe menu with check, apply and delete actions. open(rows) builds a fresh host, waits until the
 * message list holds the given number of rows, and returns the list. The Screens helpers read,
 * swipe and measure the rows. Tests log in through TestSupport and change server data with
 * Server.post under the second user's token. They then check toasts, started intents, the login
 * dialog, the empty text and each row's slide offset.
 */
package com.tortatix.app.picisx.ui.message;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.core.lifecycle.TopBarTemplateActivity;
import com.tortatix.app.picisx.core.util.AppPreferences;
import com.tortatix.app.picisx.core.util.UserSession;
import com.tortatix.app.picisx.model.Album;
import com.tortatix.app.picisx.ui.detail.AlbumDetailContainerActivity;
import com.tortatix.refreshlib.pullToRefresh.PtrFrameLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static com.tortatix.app.picisx.ui.message.Screens.pull;
import static com.tortatix.app.picisx.ui.message.Screens.row;
import static com.tortatix.app.picisx.ui.message.Screens.rows;
import static com.tortatix.app.picisx.ui.message.Screens.shows;
import static com.tortatix.app.picisx.ui.message.Screens.slide;
import static com.tortatix.app.picisx.ui.message.Screens.swipe;
import static com.tortatix.app.picisx.ui.message.Screens.text;
import static com.tortatix.app.picisx.ui.message.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Replies with a swipe menu per row (ApplyMessageFragment, opened through the fragment host by class). */
@RunWith(RobolectricTestRunner.class)
public class ApplyMessageFragmentTest {
    @Rule
    public final TestSupport.StandIn server = new TestSupport.StandIn();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Every call builds a new activity. If the row count is never reached, the assertion after the
     * wait fails.
     */
    private RecyclerView open(int rows) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(TopBarTemplateActivity.class,
                TopBarTemplateActivity.createIntent(app, ApplyMessageFragment.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.message_list);
        TestSupport.waitFor(() -> rows(list) == rows);
        assertEquals(rows, rows(list));
        return list;
    }

    @Test
    public void confirmedDeleteHidesTheReplyForGood() throws Exception {
        TestSupport.login("13800000001", "123456");
        // The count is set to 3 so that opening the screen can be seen to reset it to 0.
        AppPreferences.getInstance(app).setNewMessageCount(3);
        RecyclerView list = open(1);
        assertEquals("在三亚拍的", text(list, 0, R.id.comment));
        assertEquals("颜色真好", text(list, 0, R.id.title));
        assertEquals(0, AppPreferences.getInstance(app).getNewMessageCount());

        // A 250-pixel left swipe opens the row's menu. Check must then start
        // AlbumDetailContainerActivity with the album under "albumDetail" in "fragmentBundle".
        swipe(list, 0, -250);
        row(list, 0, R.id.layout_check).performClick();
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AlbumDetailContainerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("海边日落", ((Album) intent.getBundleExtra("fragmentBundle").getSerializable("albumDetail")).description);

        row(list, 0, R.id.layout_delete).performClick();
        // Running the looper lets the confirmation dialog show before its positive button is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        String empty = app.getString(R.string.apply_message_empty);
        TestSupport.waitFor(() -> rows(list) == 0);
        assertTrue(shows(list.getRootView(), empty));

        // A second screen opened with zero rows must also show apply_message_empty, so the deleted
        // reply stays hidden once reloaded.
        RecyclerView again = open(0);
        TestSupport.waitFor(() -> shows(again.getRootView(), empty));
        assertTrue(shows(again.getRootView(), empty));
    }

    @Test
    public void goneAlbumSaysWhyAndAnEmptyRefreshEmptiesTheList() throws Exception {
        // The gallery owner logs in first only to get a token. The second login makes the other
        // user the session the screen runs under.
        String redToken = TestSupport.login("13800000002", "abc123").token;
        TestSupport.login("13800000001", "123456");
        RecyclerView list = open(1);
        // Gallery 2 is deleted after the list has loaded. Check then asks for an album that is
        // gone and must toast the server's reason.
        Server.post(redToken, "usr/del_gallery", "gallery_id", "2");
        row(list, 0, R.id.layout_check).performClick();
        TestSupport.waitFor(() -> "图集不存在".equals(toast()));
        assertEquals("图集不存在", toast());

        PtrFrameLayout ptr = list.getRootView().findViewById(R.id.ptr_layout);
        // A pull after the deletion must empty the list, show the empty text and leave the pull
        // layout no longer refreshing.
        pull(ptr);
        TestSupport.waitFor(() -> shows(list.getRootView(), app.getString(R.string.apply_message_empty)));
        assertEquals(0, rows(list));
        assertFalse(ptr.isRefreshing());
    }

    @Test
    public void answeringAsksOnlyAGuestToLogIn() throws Exception {
        TestSupport.login("13800000001", "123456");
        RecyclerView list = open(1);
        // The list's context is the host activity, so LoginDialog would be added to its support
        // fragment manager.
        FragmentManager fragments = ((FragmentActivity) list.getContext()).getSupportFragmentManager();
        row(list, 0, R.id.layout_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragments.findFragmentByTag("LoginDialog"));
        // The same row is clicked again after logout, and only then is the dialog expected.
        UserSession.getInstance(app).logout();
        row(list, 0, R.id.layout_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fragments.findFragmentByTag("LoginDialog"));
    }

    @Test
    public void swipeMenuOpensPastHalfAndOneRowAtATime() throws Exception {
        String redToken = TestSupport.login("13800000002", "abc123").token;
        // A second reply on gallery 2 makes the list open with two rows.
        Server.post(redToken, "usr/add_comment", "gallery_id", "2", "reply_to", "4", "content", "再看看");
        Thread.sleep(1100); // the first page's cursor is the current second, and a reply must be older than it
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); // the first page's cursor is the current second, exclusive
        TestSupport.login("13800000001", "123456");
        RecyclerView list = open(2);
        // row(list, 0, 0) is cast to a ViewGroup. The fully open offset expected below is minus
        // the width of its first child.
        float menuWidth = -((ViewGroup) row(list, 0, 0)).getChildAt(0).getWidth();

        // A 60-pixel swipe is too short and the row springs back to 0. A 250-pixel swipe opens it
        // to menuWidth.
        swipe(list, 0, -60);
        assertEquals(0, slide(list, 0), 0.5);
        swipe(list, 0, -250);
        assertEquals(menuWidth, slide(list, 0), 0.5);
        // Opening row 1 closes row 0, so only one row is open at a time. A 250-pixel swipe to the
        // right then closes row 1.
        swipe(list, 1, -250);
        assertEquals(0, slide(list, 0), 0.5);
        assertEquals(menuWidth, slide(list, 1), 0.5);
        swipe(list, 1, 250);
        assertEquals(0, slide(list, 1), 0.5);
    }
}
