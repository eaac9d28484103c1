/*
 * Drives AlbumDetailMenuDialogFragment and CommentMenuDialogFragment into ReportDialogFragment and
 * reads the toast that ends each report. setUp caches a feed page and opens the detail screen from
 * it. report() shows a menu under "menu" if needed, taps report, picks a reason in the dialog
 * tagged "report" and returns the toast text. The recreation tests check that the menus and the
 * report dialog keep their album or comment through saved state.
 */
package com.tortatix.app.picisx.ui.comment;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.tortatix.app.picisx.AppStart;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.core.cache.CacheManager;
import com.tortatix.app.picisx.core.lifecycle.TopBarTemplateActivity;
import com.tortatix.app.picisx.model.Comment;
import com.tortatix.app.picisx.ui.detail.AlbumDetailContainerActivity;
import com.tortatix.app.picisx.ui.detail.AlbumDetailMenuDialogFragment;
import com.tortatix.app.picisx.ui.detail.DetailScreens;
import com.tortatix.app.picisx.ui.message.SystemMessageFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Reports reach the server from the album menu and the comment menu, which callers show on a FragmentManager. */
@RunWith(RobolectricTestRunner.class)
public class ReportDialogFragmentTest {
    @Rule
    public final TestSupport.StandIn server = new TestSupport.StandIn();
    private AlbumDetailContainerActivity activity;

    @Before
    public void setUp() throws Exception {
        // The cached page also supplies the album the menu tests take from CacheManager under tag
        // "-47".
        DetailScreens.cacheFeedPage(15);
        activity = DetailScreens.openFromFeed(0, true);
    }

    /** Picks the reason in the report dialog that the menu opened, and returns the toast that follows. */
    private String report(DialogFragment menu, int reason) throws InterruptedException {
        // A menu already restored by recreation is used as it is; showing it again would add a
        // second "menu" fragment.
        if (!menu.isAdded()) {
            menu.show(activity.getSupportFragmentManager(), "menu");
        }
        // The menu's view is created after show returns, so the test waits before clicking in it.
        TestSupport.waitFor(() -> menu.getView() != null);
        menu.getView().findViewById(R.id.report).performClick();
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("report") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("report");
        // Opening the report dialog must dismiss the menu.
        assertNull("the menu closes", activity.getSupportFragmentManager().findFragmentByTag("menu"));
        // Cleared so the toast read at the end comes from this report only.
        ShadowToast.reset();
        dialog.getView().findViewById(reason).performClick();
        // Waits for both the toast and the dialog's removal, since they can finish in either
        // order.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null && activity.getSupportFragmentManager().findFragmentByTag("report") == null);
        assertNull("the report dialog closes", activity.getSupportFragmentManager().findFragmentByTag("report"));
        return AppStart.toastText(ShadowToast.getLatestToast());
    }

    @Test
    public void aGalleryAndACommentAreReported() throws Exception {
        AlbumDetailMenuDialogFragment albumMenu = new AlbumDetailMenuDialogFragment();
        // The first album of the cached "-47" list is the one reported.
        albumMenu.setAlbum(CacheManager.getInstance(activity).getAlbumsForTag("-47").get(0));
        assertEquals(activity.getString(R.string.report_success), report(albumMenu, R.id.report_obscene));

        CommentMenuDialogFragment commentMenu = new CommentMenuDialogFragment();
        Comment comment = new Comment();
        // Comment 3 exists on the server, so this report is accepted.
        comment.commentId = 3;
        commentMenu.setComment(comment);
        assertEquals(activity.getString(R.string.report_success), report(commentMenu, R.id.report_other));
    }

    @Test
    public void theMenuAndTheReportKeepTheirCommentWhenRecreated() throws Exception {
        // The host is a TopBarTemplateActivity showing SystemMessageFragment, not the detail
        // screen, so the dialogs can only rely on their own saved state.
        ActivityController<TopBarTemplateActivity> host = Robolectric.buildActivity(TopBarTemplateActivity.class,
                TopBarTemplateActivity.createIntent(activity, SystemMessageFragment.class)).setup();
        CommentMenuDialogFragment commentMenu = new CommentMenuDialogFragment();
        Comment comment = new Comment();
        comment.comment = "想摸";
        commentMenu.setComment(comment);
        commentMenu.show(host.get().getSupportFragmentManager(), "menu");
        ReportDialogFragment report = new ReportDialogFragment();
        // Id 99 has no comment on the server; after recreation the report must still send 99 and
        // get back the refusal text.
        report.setCommentId(99);
        report.setReportType(ReportDialogFragment.TYPE_COMMENT);
        report.show(host.get().getSupportFragmentManager(), "report");
        shadowOf(Looper.getMainLooper()).idle();

        // Recreation rebuilds both dialogs from saved state; the copy below works only if the menu
        // kept its comment text.
        FragmentManager fragments = host.recreate().get().getSupportFragmentManager();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) fragments.findFragmentByTag("menu")).getView().findViewById(R.id.copy).performClick();
        // The clipboard belongs to the application, so the detail activity's service sees what the
        // recreated host copied.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("想摸", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ((DialogFragment) fragments.findFragmentByTag("report")).getView().findViewById(R.id.report_other).performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The server's refusal reason is shown as the toast rather than report_success.
        assertEquals("评论不存在", AppStart.toastText(ShadowToast.getLatestToast()));
    }

    @Test
    public void aRefusedReportShowsTheServersReason() throws Exception {
        CommentMenuDialogFragment commentMenu = new CommentMenuDialogFragment();
        Comment gone = new Comment();
        // Id 99 names no comment, so the report is refused and report() returns the server's
        // reason.
        gone.commentId = 99;
        commentMenu.setComment(gone);
        assertEquals("评论不存在", report(commentMenu, R.id.report_market_fraud));
    }

    @Test
    public void theAlbumMenuStillReportsAfterARotation() throws Exception {
        AlbumDetailMenuDialogFragment albumMenu = new AlbumDetailMenuDialogFragment();
        albumMenu.setAlbum(CacheManager.getInstance(activity).getAlbumsForTag("-47").get(0));
        albumMenu.show(activity.getSupportFragmentManager(), "menu");
        TestSupport.waitFor(() -> albumMenu.getView() != null);
        // The test holds no controller for the activity DetailScreens opened, so it reads the
        // controller field from the activity's shadow to recreate it.
        ActivityController<?> rotated = ReflectionHelpers.getField(shadowOf(activity), "controller");
        rotated.recreate();
        // Recreation replaces the instance; reassigning activity makes report() use the new
        // fragment manager.
        activity = (AlbumDetailContainerActivity) rotated.get();
        // The restored menu is a new instance that is already added, so report() does not show it
        // again.
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("menu");
        assertEquals(activity.getString(R.string.report_success), report(menu, R.id.report_obscene));
    }
}
