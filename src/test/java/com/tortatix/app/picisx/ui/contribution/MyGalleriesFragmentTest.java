/*
 * Robolectric tests for the my-galleries screen, which lists drafts first and then posted
 * galleries, covering opening a gallery, posting a draft and deleting galleries. open() starts the
 * screen through MyGalleriesFragment.start from a bare host activity, then builds the activity
 * that call asked for, so login and draft setup must happen before open(). Loads finish
 * asynchronously, so each check first polls with TestSupport.waitFor, then reads rows through
 * rows(), text() and shown(). Assertions compare what the list shows with what Photos.myGalleries
 * reports, so screen and stored data are checked to agree.
 */
package com.tortatix.app.picisx.ui.contribution;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.core.lifecycle.SwipeTopBarTemplateActivity;
import com.tortatix.app.picisx.core.util.UserSession;
import com.tortatix.app.picisx.endlessRecycleView.EndlessRecyclerAdapter;
import com.tortatix.app.picisx.model.Album;
import com.tortatix.app.picisx.model.Draft;
import com.tortatix.app.picisx.ui.gallery.DraftManager;
import com.tortatix.app.picisx.ui.gallery.Photos;
import com.tortatix.app.picisx.ui.gallery.bean.PhotoInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static com.tortatix.app.picisx.ui.gallery.Photos.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 44: my galleries lists the drafts, then the posted galleries (opened in detail); a draft is posted, a gallery deleted. */
@RunWith(RobolectricTestRunner.class)
public class MyGalleriesFragmentTest {
    @Rule
    public final TestSupport.StandIn server = new TestSupport.StandIn();
    private Application app;
    /**
     * Null until open() runs, as is list; every helper below needs open() to have been called
     * first.
     */
    private SwipeTopBarTemplateActivity screen;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Photos.install();
    }

    private void open() {
        // The host activity exists only to receive the start call; its next started intent is what
        // builds the real screen below.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MyGalleriesFragment.start(host);
        screen = Robolectric.buildActivity(SwipeTopBarTemplateActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
        // The list is wrapped by an EndlessRecyclerAdapter, which is why rows() unwraps it.
        list = (RecyclerView) screen.findViewById(R.id.album_list);
    }

    private int rows() {
        // The inner adapter counts only drafts and galleries, leaving out the endless footer row,
        // so a count of 3 means three cards.
        return ((EndlessRecyclerAdapter) list.getAdapter()).getInnerAdapter().getItemCount();
    }

    private String text(int position, int id) {
        return ((TextView) row(list, position, id)).getText().toString();
    }

    private String shown(int id) {
        TextView view = (TextView) screen.findViewById(id);
        // Returning null when the view or an ancestor is hidden lets waits compare with equals
        // without a separate visibility check.
        return view.isShown() ? view.getText().toString() : null;
    }

    @Test
    public void draftsComeFirstAndADraftIsPosted() throws Exception {
        // Logging in before open() keeps the screen off the guest path tested below.
        TestSupport.login("13800000001", "123456");
        PhotoInfo photo = new PhotoInfo(1, Photos.add("Pictures", "a.png"));
        // The draft is stored for the logged-in user before the screen opens, so it is part of the
        // first load.
        DraftManager.getInstance(app).save(new Draft(Arrays.asList(photo), "草稿一", UserSession.getInstance(app).getUser()));
        open();
        // 3 rows are the one draft plus the two galleries that the second test also sees when
        // there is no draft.
        TestSupport.waitFor(() -> rows() == 3);
        assertEquals("草稿一", text(0, R.id.card_desc));
        // A draft's time label starts with 草稿; the wait near the end relies on this prefix
        // disappearing once the draft is posted.
        assertTrue(text(0, R.id.card_time).startsWith("草稿"));
        assertEquals("newest gallery next", "家里的猫睡午觉", text(1, R.id.card_desc));
        // Delete buttons stay gone outside edit mode.
        assertEquals(View.GONE, row(list, 1, R.id.card_delete).getVisibility());

        row(list, 1, R.id.card_tip).performClick();
        View tip = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("审核通过，已发布", ((TextView) tip.findViewById(R.id.tv_pop_tip)).getText().toString());
        // While the tip popup is open the top-right edit button is disabled; tapping the overlay
        // closes the tip and enables it again.
        assertFalse("no edit while the tip shows", screen.findViewById(R.id.text_top_right).isEnabled());
        screen.findViewById(R.id.overlay).performClick();
        assertTrue(screen.findViewById(R.id.text_top_right).isEnabled());

        // Tapping a gallery's image starts SingleDetailActivity, built here from the intent the
        // screen started.
        row(list, 1, R.id.card_img).performClick();
        SingleDetailActivity detail = Robolectric.buildActivity(SingleDetailActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> detail.findViewById(R.id.card_brief) != null);
        assertEquals("家里的猫睡午觉", ((TextView) detail.findViewById(R.id.card_brief)).getText().toString());
        // Tapping the draft's tip posts it: the row count stays 3, but row 0 keeps its text and
        // loses the draft prefix, so that wait passes only after the post.
        row(list, 0, R.id.card_tip).performClick();
        TestSupport.waitFor(() -> rows() == 3 && "草稿一".equals(text(0, R.id.card_desc)) && !text(0, R.id.card_time).startsWith("草稿"));
        assertTrue("the draft is gone", DraftManager.getInstance(app).getDrafts().isEmpty());
        // The posted draft is now the newest of three galleries on the server side, and the local
        // draft store is empty.
        List<Album> mine = Photos.myGalleries();
        assertEquals(3, mine.size());
        assertEquals("草稿一", mine.get(0).description);
    }

    @Test
    public void aGuestIsRefusedAndDeletingTheLastGalleryLeavesTheEmptyView() throws Exception {
        // Without a login the retry view shows the login prompt instead of a list.
        open();
        TestSupport.waitFor(() -> "请先登录".equals(shown(R.id.common_retry_tv)));
        assertEquals("请先登录", shown(R.id.common_retry_tv));

        TestSupport.login("13800000001", "123456");
        // After logging in, tapping the retry layout reloads the list, which then shows the two
        // galleries.
        screen.findViewById(R.id.common_retry_layout1).performClick();
        TestSupport.waitFor(() -> rows() == 2);
        TextView edit = (TextView) screen.findViewById(R.id.text_top_right);
        // Edit mode changes the label to 完成 and reveals the delete buttons used in the loop.
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        // left counts down 1, 0: each pass deletes row 0 through the confirm dialog tagged
        // deleteDialog, then waits until both the list and the stored galleries hold left items.
        for (int left = 1; left >= 0; left--) {
            row(list, 0, R.id.card_delete).performClick();
            TestSupport.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("deleteDialog") != null);
            ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("deleteDialog")).getDialog()
                    .findViewById(R.id.positiveButton).performClick();
            // The copy is needed because the lambda can capture only an effectively final local.
            final int expected = left;
            TestSupport.waitFor(() -> rows() == expected);
            assertEquals(left, Photos.myGalleries().size());
        }
        // With nothing left, the empty text shows, the label returns to 编辑 and editing is
        // disabled.
        assertEquals("还没有发布过图集", shown(R.id.common_empty_text));
        assertEquals("编辑", edit.getText().toString());
        assertFalse(edit.isEnabled());
    }
}
