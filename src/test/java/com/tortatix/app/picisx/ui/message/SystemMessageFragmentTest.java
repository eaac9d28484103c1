/*
 * Exercises the system message list inside TopBarTemplateActivity for a logged-in user. It covers
 * ordering, deleting by swipe and confirm, emptying by pull-to-refresh after a server-side delete,
 * and a delete refused after logout. Each test calls open() with the row count it expects, which
 * waits for the first load. deleteFirst() walks through the swipe, the delete button and the
 * confirmation dialog in the order a person would.
 */
package com.tortatix.app.picisx.ui.message;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.core.lifecycle.TopBarTemplateActivity;
import com.tortatix.app.picisx.core.util.UserSession;
import com.tortatix.customview.ui.LoadingDialog;
import com.tortatix.refreshlib.pullToRefresh.PtrFrameLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.tortatix.app.picisx.ui.message.Screens.pull;
import static com.tortatix.app.picisx.ui.message.Screens.row;
import static com.tortatix.app.picisx.ui.message.Screens.shows;
import static com.tortatix.app.picisx.ui.message.Screens.rows;
import static com.tortatix.app.picisx.ui.message.Screens.swipe;
import static com.tortatix.app.picisx.ui.message.Screens.text;
import static com.tortatix.app.picisx.ui.message.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** System messages (SystemMessageFragment, opened through the fragment host by class). */
@RunWith(RobolectricTestRunner.class)
public class SystemMessageFragmentTest {
    @Rule
    public final TestSupport.StandIn server = new TestSupport.StandIn();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Logs in before every test so the list loads for a user. The refused-delete test logs out
        // only after its list has loaded.
        TestSupport.login("13800000001", "123456");
    }

    /**
     * Builds a fresh host activity on each call, so a second open() reads what the server now
     * returns rather than the old adapter.
     */
    private RecyclerView open(int rows) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(TopBarTemplateActivity.class,
                TopBarTemplateActivity.createIntent(app, SystemMessageFragment.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.message_list);
        // Waits on the expected row count; the assert below then fails with both numbers if the
        // count never matched.
        TestSupport.waitFor(() -> rows(list) == rows);
        assertEquals(rows, rows(list));
        return list;
    }

    private void deleteFirst(RecyclerView list) {
        // A 250 px drag to the left opens the row's swipe menu, so layout_delete can be clicked.
        // row() rebinds the same position before the click.
        swipe(list, 0, -250);
        row(list, 0, R.id.layout_delete).performClick();
        // Idling lets the confirmation dialog be shown before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
    }

    @Test
    public void listsNewestFirstAndADeletedMessageStaysGone() throws Exception {
        RecyclerView list = open(3);
        assertEquals("新功能", text(list, 0, R.id.title));
        assertEquals("现在可以订阅标签了。", text(list, 0, R.id.comment));
        assertEquals("欢迎", text(list, 2, R.id.title));

        deleteFirst(list);
        // The row disappears only once the delete has completed, and the former second row then
        // moves to position 0.
        TestSupport.waitFor(() -> rows(list) == 2);
        assertEquals(2, rows(list));
        assertEquals("图集通过审核", text(list, 0, R.id.title));
        // Reopening the screen shows the delete reached the server and was not only removed from
        // the adapter.
        assertEquals("图集通过审核", text(open(2), 0, R.id.title));
    }

    @Test
    public void aRefreshWithNoMessagesEmptiesTheList() throws Exception {
        RecyclerView list = open(3);
        // Deletes ids 1, 2 and 3 on the server with the user's own token. The open list stays
        // stale until the pull.
        Server.post(UserSession.getInstance(app).getToken(), "usr/del_msgs", "msg_ids", "1,2,3");
        PtrFrameLayout ptr = list.getRootView().findViewById(R.id.ptr_layout);
        pull(ptr);
        // Waits for the empty-state text to be visible, then checks that the adapter is empty and
        // that the refresh indicator has stopped. An empty answer must still end the refresh.
        TestSupport.waitFor(() -> shows(list.getRootView(), app.getString(R.string.system_message_empty)));
        assertEquals(0, rows(list));
        assertFalse(ptr.isRefreshing());
    }

    @Test
    public void refusedDeleteKeepsTheMessage() throws Exception {
        RecyclerView list = open(3);
        // Logging out after the list has loaded sends the delete without a session, which produces
        // the refusal checked below.
        UserSession.getInstance(app).logout();
        deleteFirst(list);
        // The callback lets ApiClient show the server's reason after its own "删除失败".
        TestSupport.waitFor(() -> "请先登录".equals(toast()));
        assertEquals("请先登录", toast());
        // After a refusal the loading dialog must be dismissed and the row kept, with the same
        // first title as before.
        assertFalse(LoadingDialog.getInstance().isShowing());
        assertEquals(3, rows(list));
        assertEquals("新功能", text(list, 0, R.id.title));
    }
}
