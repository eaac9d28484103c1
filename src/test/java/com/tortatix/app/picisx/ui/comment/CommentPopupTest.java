/*
 * Exercises the comment popups on album one's detail page and the delete dialog on a plain host.
 * DetailScreens opens the album and finds comment rows by text, and popup() returns the newest
 * PopupWindow the application has seen. Tests that delete log in first. Reopening the album shows
 * what the server kept, because the server rule serves its comments.
 */
package com.tortatix.app.picisx.ui.comment;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.PopupWindow;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.core.lifecycle.TopBarTemplateActivity;
import com.tortatix.app.picisx.model.Comment;
import com.tortatix.app.picisx.ui.detail.AlbumDetailContainerActivity;
import com.tortatix.app.picisx.ui.detail.DetailScreens;
import com.tortatix.app.picisx.ui.message.SystemMessageFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.tortatix.app.picisx.ui.detail.DetailScreens.comments;
import static com.tortatix.app.picisx.ui.detail.DetailScreens.commentRow;
import static com.tortatix.app.picisx.ui.detail.DetailScreens.texts;
import static com.tortatix.app.picisx.ui.detail.DetailScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bottom popups of a comment: delete one's own (DeleteCommentPopup), copy any (CopyCommentPopup). */
@RunWith(RobolectricTestRunner.class)
public class CommentPopupTest {
    @Rule
    public final TestSupport.StandIn server = new TestSupport.StandIn();

    private static PopupWindow popup() {
        // Returns the newest popup the application has seen; until a new one opens, a closed
        // earlier popup is still returned.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void ownCommentIsDeletedFromItsPopup() throws Exception {
        TestSupport.login("13800000001", "123456");
        // Page 0 of the opened detail screen holds the comment list read below.
        View page = DetailScreens.page(DetailScreens.openAlbumOne(true, 3), 0);
        // Tapping one's own comment, picked by its text, opens the delete popup.
        commentRow(page, "谢谢").performClick();
        assertTrue(popup().isShowing());
        popup().getContentView().findViewById(R.id.delete_comment).performClick();
        // Deletion answers asynchronously, so this waits for the list to drop to two rows.
        until(() -> comments(page).size() == 2);
        assertEquals(Arrays.asList("想摸", "好可爱"), comments(page));
        // The first check_text shows the comment count, now 2.
        assertEquals("2", texts(page, R.id.check_text).get(0));
        // the server has it no more
        assertEquals(Arrays.asList("想摸", "好可爱"), comments(DetailScreens.page(DetailScreens.openAlbumOne(true, 2), 0)));
    }

    /** Shows the delete dialog for one of 小明's comments on host and presses delete. */
    private static DeleteCommentDialogFragment delete(FragmentActivity host, int commentId) {
        DeleteCommentDialogFragment dialog = new DeleteCommentDialogFragment();
        Comment comment = new Comment();
        comment.commentId = commentId;
        dialog.setComment(comment);
        dialog.show(host.getSupportFragmentManager(), "delete");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void theDeleteDialogDeletesWhenRecreatedOrClosedBeforeTheAnswer() throws Exception {
        TestSupport.login("13800000001", "123456");
        ActivityController<TopBarTemplateActivity> host = Robolectric.buildActivity(TopBarTemplateActivity.class,
                TopBarTemplateActivity.createIntent(RuntimeEnvironment.getApplication(), SystemMessageFragment.class)).setup();
        delete(host.get(), 8);
        // recreate destroys and rebuilds the host; the dialog comes back under "delete" from saved
        // state and must still hold comment 8.
        FragmentManager fragments = host.recreate().get().getSupportFragmentManager();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) fragments.findFragmentByTag("delete")).getView().findViewById(R.id.delete).performClick();
        // The dialog removes itself once the answer arrives; no toast means no error was shown.
        TestSupport.waitFor(() -> fragments.findFragmentByTag("delete") == null);
        assertNull(ShadowToast.getLatestToast());

        // Deletes comment 2, then closes the dialog before the answer arrives; the reopened album
        // must still lack that comment, so closing does not cancel the request.
        delete(host.get(), 2).getView().findViewById(R.id.delete).performClick();
        fragments.findFragmentByTag("delete").getView().findViewById(R.id.login_close).performClick();
        // Runs the close's fragment transaction now, so the dialog is gone before the album is
        // reopened.
        fragments.executePendingTransactions();
        assertEquals(Arrays.asList("想摸", "好可爱"), comments(DetailScreens.page(DetailScreens.openAlbumOne(true, 2), 0)));
    }

    @Test
    public void aLongPressCopiesTheCommentAndBackClosesThePopup() throws Exception {
        AlbumDetailContainerActivity activity = DetailScreens.openAlbumOne(true, 3);
        View page = DetailScreens.page(activity, 0);
        // A long press opens the copy popup on any comment; this test needs no login.
        commentRow(page, "想摸").performLongClick();
        assertTrue(popup().isShowing());
        // Back must dismiss the popup, not leave the screen.
        activity.onBackPressed();
        assertFalse(popup().isShowing());
        commentRow(page, "想摸").performLongClick();
        // Kept so the same popup can be checked as dismissed after the copy click.
        PopupWindow copy = popup();
        copy.getContentView().findViewById(R.id.copy_comment).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("想摸", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(copy.isShowing());
    }
}
