/*
 * Robolectric tests for the comment panel on an album detail page: paging comments, asking guests
 * to log in, posting comments and replies, skipping empty text and returning typed text after a
 * failed post. Each test resets singletons and starts a local ApiServer, then opens album 1
 * through DetailScreens. page(), comments(), row() and send() all read pager position 0, so they
 * work only after the activity is open and its page fragment exists. send() types and taps like a
 * user, and resizePage() reproduces what the soft keyboard does to the page's height.
 */
package com.tortatix.app.picisx.ui.detail;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.tortatix.app.picisx.AppStart;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.endlessRecycleView.EndlessRecyclerAdapter;
import com.tortatix.app.picisx.endlessRecycleView.footer.FooterHelper;
import com.tortatix.app.picisx.endlessRecycleView.weight.LoadingFooter;
import com.tortatix.app.picisx.model.net.EmptyResult;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResult;
import com.tortatix.app.picisx.net.ResultListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import apiserver.ApiServer;

import static com.tortatix.app.picisx.ui.detail.DetailScreens.texts;
import static com.tortatix.app.picisx.ui.detail.DetailScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommentPanelTest {
    private ApiServer server;
    /**
     * Set by the test or by openAlbumOne; the page helpers below read it.
     */
    private AlbumDetailContainerActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        server = ApiServer.start(8090);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void openAlbumOne() throws InterruptedException {
        // Waits for album 1's three comments, so tests start with a known list.
        activity = DetailScreens.openAlbumOne(true, 3);
    }

    /** The album's page. */
    private View page() {
        return DetailScreens.page(activity, 0);
    }

    private List<String> comments() {
        return DetailScreens.comments(page());
    }

    private View row(String comment) {
        // Fails the test with an AssertionError if no shown row carries that exact text.
        return DetailScreens.commentRow(page(), comment);
    }

    private void send(String text) {
        ((EditText) page().findViewById(R.id.comment_edittext)).setText(text);
        page().findViewById(R.id.send).performClick();
    }

    @Test
    public void commentsArePagedFifteenAtATime() throws Exception {
        TestSupport.login("13800000001", "123456");
        // The counter is written by the request callbacks and read by the waitFor poll; a holder
        // object is needed because the lambda can capture only effectively final locals.
        AtomicInteger posted = new AtomicInteger();
        // Album 1 has 3 comments, so 13 more make 16, one more than the page size of 15.
        for (int i = 0; i < 13; i++) { // 16 comments then
            ApiClient.getInstance(RuntimeEnvironment.getApplication()).request(null, "usr/add_comment",
                    new FormEncodingBuilder().add("gallery_id", "1").add("content", "评论" + i).build(),
                    new TypeToken<ApiResult<EmptyResult>>() {
                    }, new ResultListener<EmptyResult>() {
                        @Override
                        public void onSuccess(EmptyResult data) {
                            posted.incrementAndGet();
                        }
                    });
        }
        TestSupport.waitFor(() -> posted.get() == 13);
        DetailScreens.cacheFeedPage(15);
        // Not tall, so rows are laid out only as they are scrolled to, which lets scrolling
        // trigger the next page of comments.
        activity = DetailScreens.openFromFeed(0, false);
        until(() -> DetailScreens.pageFragment(activity, 0) != null);
        RecyclerView list = (RecyclerView) page().findViewById(R.id.image_recycler);
        // two image rows, then the comments
        RecyclerView.Adapter rows = ((EndlessRecyclerAdapter) list.getAdapter()).getInnerAdapter();
        // 17 items are 2 image rows plus the first 15 comments.
        until(() -> rows.getItemCount() == 2 + 15);
        assertEquals(2 + 15, rows.getItemCount());
        // Position 16 is the last of 17 items, so reaching it asks for the second page, which adds
        // the one remaining comment.
        list.smoothScrollToPosition(16);
        until(() -> rows.getItemCount() == 2 + 16);
        assertEquals(2 + 16, rows.getItemCount());
        // at the end once more: the last page was short, so the list ends
        list.scrollToPosition(0);
        list.smoothScrollToPosition(18);
        // 好可爱 is the oldest comment, so finding it together with the TheEnd footer shows every
        // page has loaded.
        until(() -> FooterHelper.getFooterState(list) == LoadingFooter.State.TheEnd);
        assertTrue(comments().contains("好可爱"));
        assertEquals(LoadingFooter.State.TheEnd, FooterHelper.getFooterState(list));
    }

    @Test
    public void aGuestIsAskedToLogInToCommentOrReply() throws Exception {
        openAlbumOne();
        View input = page().findViewById(R.id.comment_edittext);
        long now = SystemClock.uptimeMillis();
        // A down and an up event at the same point make a tap; for a guest it must not focus the
        // input but open the login dialog.
        input.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        input.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(input.hasFocus());
        ((DialogFragment) loginDialog()).dismiss();
        TestSupport.waitFor(() -> loginDialog() == null);
        row("好可爱").performClick();
        TestSupport.waitFor(() -> loginDialog() != null);
        assertNotNull(loginDialog());
    }

    private Fragment loginDialog() {
        // Pending transactions are run first so a dialog just shown or dismissed is seen at once.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentByTag("LoginDialog");
    }

    @Test
    public void aPostedCommentAndAReplyAppearInTheListButAnEmptyOneIsNotSent() throws Exception {
        TestSupport.login("13800000001", "123456");
        openAlbumOne();
        // The latest dialog is captured before sending empty text; if it is still the latest
        // afterwards, no progress dialog was shown and nothing was sent.
        Dialog shown = ShadowDialog.getLatestDialog();
        send("");
        assertSame("nothing is sent (no 正在提交… dialog)", shown, ShadowDialog.getLatestDialog());
        send("新评论");
        // 4 comments are the original 3 plus the new one, which shows first because the list is
        // newest first.
        until(() -> comments().size() == 4);
        assertEquals("新评论", comments().get(0));
        // Tapping a comment row makes the next send a reply to its author, which the input's hint
        // shows.
        row("好可爱").performClick();
        EditText input = (EditText) page().findViewById(R.id.comment_edittext);
        assertEquals("回复 小红", input.getHint().toString());
        send("同意");
        until(() -> comments().size() == 5);
        // The reply row names the author replied to, and the album's comment count rises to 5.
        assertEquals(Arrays.asList("小红"), texts(row("同意"), R.id.apply_to));
        // the album's comment count follows
        assertEquals("5", texts(page(), R.id.check_text).get(0));
    }

    /** The soft keyboard resizes the page (adjustResize) to height, and the page's layout listener sees it. */
    private void resizePage(int height) {
        View root = page();
        // Re-laying out the root with a new bottom and then dispatching a global layout makes the
        // page's layout listener see the new height.
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getTop() + height);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void aFailedPostGivesBackTheTypedText() throws Exception {
        TestSupport.login("13800000001", "123456");
        openAlbumOne();
        // The full height is kept so the keyboard can be hidden again afterwards.
        int height = page().getHeight();
        // The input is focused so the shrink looks like the keyboard opening for it.
        page().findViewById(R.id.comment_edittext).requestFocus();
        resizePage(height - 600);
        // Stopped after the album loaded, so only the comment post fails.
        server.stop();
        ShadowToast.reset();
        send("别丢了");
        // the keyboard hides after the send, which empties the input
        resizePage(height);
        until(() -> ShadowToast.getLatestToast() != null);
        // The failure toast shows, and the input holds the typed text again although hiding the
        // keyboard had emptied it.
        assertEquals(activity.getString(R.string.confirm_failed), AppStart.toastText(ShadowToast.getLatestToast()));
        assertEquals("别丢了", ((EditText) page().findViewById(R.id.comment_edittext)).getText().toString());
    }
}
