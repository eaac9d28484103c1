/*
 * Robolectric tests of MessageFragment hosted in TopBarTemplateActivity, the list of replies to
 * the logged-in user. They cover paging, empty and refused states, opening a reply's album, and
 * answering a reply. setUp keeps the other user's token for posting to the server and then logs
 * out, so each test starts as a guest and logs in itself when it needs a user. Server data is
 * grown, hidden or removed through Server.post before or between screen actions. Each check waits
 * through TestSupport.waitFor and then asserts.
 */
package com.tortatix.app.picisx.ui.message;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.core.cache.CacheManager;
import com.tortatix.app.picisx.core.lifecycle.TopBarTemplateActivity;
import com.tortatix.app.picisx.core.util.UserSession;
import com.tortatix.app.picisx.endlessRecycleView.footer.FooterHelper;
import com.tortatix.app.picisx.endlessRecycleView.weight.LoadingFooter;
import com.tortatix.app.picisx.model.Album;
import com.tortatix.app.picisx.ui.detail.AlbumDetailContainerActivity;
import com.tortatix.customview.ui.LoadingDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static com.tortatix.app.picisx.ui.message.Screens.pull;
import static com.tortatix.app.picisx.ui.message.Screens.row;
import static com.tortatix.app.picisx.ui.message.Screens.rows;
import static com.tortatix.app.picisx.ui.message.Screens.scrollToEnd;
import static com.tortatix.app.picisx.ui.message.Screens.shows;
import static com.tortatix.app.picisx.ui.message.Screens.text;
import static com.tortatix.app.picisx.ui.message.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Replies to 小明 (u1): the list and its paging, opening a reply's album, answering a reply. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {
    @Rule
    public final TestSupport.StandIn server = new TestSupport.StandIn();
    private Application app;
    /** 小红 (u2), who answers 小明's comment 4 on her gallery 2 (seeded reply: comment 5). */
    private String redToken;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        redToken = TestSupport.login("13800000002", "abc123").token;
        // Logging out right after taking the token leaves no session until a test logs in.
        UserSession.getInstance(app).logout();
    }

    /** Opens the screen as the side menu's Messages item does. */
    private Activity open() {
        // Every call builds a new host, with the fragment class passed to createIntent.
        return Robolectric.buildActivity(TopBarTemplateActivity.class,
                TopBarTemplateActivity.createIntent(app, MessageFragment.class)).setup().get();
    }

    @Test
    public void repliesComeTenAPageByTimelineNewestFirst() throws Exception {
        // Ten new replies plus the seeded one make 11. The first page holds the 10 newest, all
        // starting with "回复". The older seeded comment "在三亚拍的" comes only on the second page, at
        // index 10.
        for (int i = 1; i <= 10; i++) {
            Server.post(redToken, "usr/add_comment", "gallery_id", "2", "reply_to", "4", "content", "回复" + i);
        }
        TestSupport.login("13800000001", "123456");
        Activity activity = open();
        RecyclerView list = activity.findViewById(R.id.message_list);
        TestSupport.waitFor(() -> rows(list) == 10);
        assertEquals(10, rows(list));
        assertTrue(text(list, 0, R.id.comment).startsWith("回复"));
        assertEquals("小红", text(list, 0, R.id.from_user_name));
        assertEquals("颜色真好", text(list, 0, R.id.title));

        // The first scroll to the end loads the second page. The second finds no more pages: the
        // footer turns TheEnd and the count stays 11.
        scrollToEnd(list);
        TestSupport.waitFor(() -> rows(list) == 11);
        assertEquals(11, rows(list));
        assertEquals("在三亚拍的", text(list, 10, R.id.comment));

        scrollToEnd(list);
        assertEquals(LoadingFooter.State.TheEnd, FooterHelper.getFooterState(list));
        assertEquals(11, rows(list));
    }

    @Test
    public void emptyOrRefusedListShowsWhyUntilRetryOrPullBringsReplies() throws Exception {
        // A guest's list is refused, and the screen shows "请先登录".
        Activity guest = open();
        TestSupport.waitFor(() -> shows(guest.getWindow().getDecorView(), "请先登录"));
        assertTrue(shows(guest.getWindow().getDecorView(), "请先登录"));

        String me = TestSupport.login("13800000001", "123456").token;
        // Hiding the only reply leaves the logged-in user with none, so message_empty shows.
        Server.post(me, "usr/hide_replies", "comment_ids", "5");
        Activity activity = open();
        String empty = app.getString(R.string.message_empty);
        TestSupport.waitFor(() -> shows(activity.getWindow().getDecorView(), empty));
        assertTrue(shows(activity.getWindow().getDecorView(), empty));

        Server.post(redToken, "usr/add_comment", "gallery_id", "2", "reply_to", "4", "content", "新回复");
        RecyclerView list = activity.findViewById(R.id.message_list);
        // The retry layout reloads the list. The new reply appears and the empty text goes.
        activity.findViewById(R.id.common_retry_layout1).performClick();
        TestSupport.waitFor(() -> rows(list) == 1);
        assertEquals("新回复", text(list, 0, R.id.comment));
        assertFalse(shows(activity.getWindow().getDecorView(), empty));

        Server.post(redToken, "usr/add_comment", "gallery_id", "2", "reply_to", "4", "content", "又一条");
        // A pull brings in the reply posted after the retry, making two rows.
        pull(activity.findViewById(R.id.ptr_layout));
        TestSupport.waitFor(() -> rows(list) == 2);
        assertEquals(2, rows(list));

        Server.post(redToken, "usr/del_gallery", "gallery_id", "2");
        // After gallery 2 is deleted, a pull must show message_empty with zero rows.
        pull(activity.findViewById(R.id.ptr_layout));
        TestSupport.waitFor(() -> shows(activity.getWindow().getDecorView(), empty));
        assertEquals(0, rows(list));
    }

    @Test
    public void replyOpensItsAlbumFromTheCacheOrTheServer() throws Exception {
        TestSupport.login("13800000001", "123456");
        Activity activity = open();
        RecyclerView list = activity.findViewById(R.id.message_list);
        TestSupport.waitFor(() -> rows(list) == 1);

        // This first click finds no cached album, so it loads from the server behind
        // LoadingDialog. The intent is read only after the dialog has closed.
        row(list, 0, R.id.check_detail).performClick();
        TestSupport.waitFor(() -> !LoadingDialog.getInstance().isShowing());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AlbumDetailContainerActivity.class.getName(), intent.getComponent().getClassName());
        Album album = (Album) intent.getBundleExtra("fragmentBundle").getSerializable("albumDetail");
        assertEquals("海边日落", album.description);

        // The gallery is gone from the server: the loading dialog closes, the reason shows and nothing opens.
        Server.post(redToken, "usr/del_gallery", "gallery_id", "2");
        row(list, 0, R.id.check_detail).performClick();
        assertTrue(LoadingDialog.getInstance().isShowing());
        TestSupport.waitFor(() -> !LoadingDialog.getInstance().isShowing());
        assertFalse(LoadingDialog.getInstance().isShowing());
        assertEquals("图集不存在", toast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // In the cache of one of its tags (2): opened from there, with no request.
        Album cached = new Album(2);
        cached.description = "缓存里的日落";
        CacheManager.getInstance(app).saveAlbums("2", Collections.singletonList(cached));
        // There is no wait here: the intent must exist right after the click, because the album
        // comes from the cache saved under tag "2".
        row(list, 0, R.id.check_detail).performClick();
        intent = shadowOf(app).getNextStartedActivity();
        album = (Album) intent.getBundleExtra("fragmentBundle").getSerializable("albumDetail");
        assertEquals("缓存里的日落", album.description);
    }

    @Test
    public void answerReachesTheAnsweredUser() throws Exception {
        TestSupport.login("13800000001", "123456");
        Activity activity = open();
        RecyclerView list = activity.findViewById(R.id.message_list);
        TestSupport.waitFor(() -> rows(list) == 1);

        // Apply opens the comment box with the hint "回复 " followed by the replier's name.
        row(list, 0, R.id.apply).performClick();
        EditText edit = activity.findViewById(R.id.comment_edittext);
        assertEquals("回复 小红", edit.getHint().toString());
        edit.setText("下次一起去");
        activity.findViewById(R.id.send).performClick();
        String success = app.getString(R.string.apply_success);
        TestSupport.waitFor(() -> success.equals(toast()));
        assertEquals(success, toast());
        // The text sent must appear in the replies the other user's token gets back.
        assertTrue(Server.post(redToken, "usr/replies").contains("下次一起去"));
    }

    @Test
    public void emptyAnswerOrGuestAnswerIsNotSent() throws Exception {
        TestSupport.login("13800000001", "123456");
        Activity activity = open();
        RecyclerView list = activity.findViewById(R.id.message_list);
        TestSupport.waitFor(() -> rows(list) == 1);
        row(list, 0, R.id.apply).performClick();
        EditText edit = activity.findViewById(R.id.comment_edittext);

        // An empty answer shows no loading dialog, so no request starts.
        edit.setText("");
        activity.findViewById(R.id.send).performClick();
        assertFalse(LoadingDialog.getInstance().isShowing());

        // After logout, send shows no loading dialog but, once the looper has run, LoginDialog.
        // The server never receives the text.
        UserSession.getInstance(app).logout();
        edit.setText("还在吗");
        activity.findViewById(R.id.send).performClick();
        assertFalse(LoadingDialog.getInstance().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((TopBarTemplateActivity) activity).getSupportFragmentManager().findFragmentByTag("LoginDialog"));
        assertFalse(Server.post(redToken, "usr/replies").contains("还在吗"));
    }
}
