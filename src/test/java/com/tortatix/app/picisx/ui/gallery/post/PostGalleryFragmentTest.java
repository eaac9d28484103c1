/*
 * Drives the post screen under Robolectric with the StandIn server rule in place. setUp logs in,
 * puts two photo files into Config.INSTANCE as the picker would, starts the screen through
 * PostGalleryFragment.start from a bare activity and types a description. One test posts and reads
 * the new gallery back with Photos.myGalleries. The other cancels, logs out so the post fails, and
 * keeps the post as a draft through DraftManager. The dialog helpers reach the
 * SubmissionDialogFragment held by the fragment in R.id.main.
 */
package com.tortatix.app.picisx.ui.gallery.post;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.core.lifecycle.TopBarTemplateActivity;
import com.tortatix.app.picisx.core.util.UserSession;
import com.tortatix.app.picisx.model.Album;
import com.tortatix.app.picisx.model.Draft;
import com.tortatix.app.picisx.ui.gallery.DraftManager;
import com.tortatix.app.picisx.ui.gallery.Photos;
import com.tortatix.app.picisx.ui.gallery.bean.PhotoInfo;
import com.tortatix.app.picisx.ui.gallery.loader.Config;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 43: the picked photos are uploaded and posted with their text; a failed post can be kept as a draft. */
@RunWith(RobolectricTestRunner.class)
public class PostGalleryFragmentTest {
    @Rule
    public final TestSupport.StandIn server = new TestSupport.StandIn();
    private Application app;
    private TopBarTemplateActivity compose;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The first test posts as this user; the second logs out so that its post fails.
        TestSupport.login("13800000001", "123456");
        Photos.install();
        // what the picker leaves when its finish button is pressed: two photos chosen, then PostGalleryFragment.start
        new Config.Builder().multiSelect(true).maxNum(9).build();
        // The paths come from Photos.add, so both photos are files on disk.
        Config.INSTANCE.addPhoto(new PhotoInfo(1, Photos.add("Pictures", "a.png")));
        Config.INSTANCE.addPhoto(new PhotoInfo(2, Photos.add("Pictures", "b.png")));
        // A plain activity plays the picker; start() launches the post screen from it, and that
        // launched intent is read back to build the screen.
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        PostGalleryFragment.start(picker);
        compose = Robolectric.buildActivity(TopBarTemplateActivity.class, shadowOf(picker).getNextStartedActivity())
                .setup().get();
        ((EditText) compose.findViewById(R.id.edit_post_desc)).setText("周末的海边");
    }

    private DialogFragment dialog() {
        // The dialog lives in the child fragment manager of the fragment in R.id.main and is found
        // by its tag; the lookup gives null until the dialog is shown.
        return (DialogFragment) compose.getSupportFragmentManager().findFragmentById(R.id.main)
                .getChildFragmentManager().findFragmentByTag("SubmissionDialogFragment");
    }

    private String dialogTitle() {
        return ((TextView) dialog().getView().findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void postUploadsThePhotosAndTheGalleryIsMine() throws Exception {
        // Two cells, one for each chosen photo.
        assertEquals(2, ((RecyclerView) compose.findViewById(R.id.grid_post_photo)).getAdapter().getItemCount());
        TextView post = (TextView) compose.findViewById(R.id.text_top_right);
        assertEquals("发布", post.getText().toString());
        post.performClick();
        // The post is uploaded over the network and the screen finishes only after that, so the
        // test polls.
        TestSupport.waitFor(compose::isFinishing);
        assertTrue(compose.isFinishing());

        // The server lists galleries newest first, so index 0 is the gallery just posted.
        Album mine = Photos.myGalleries().get(0);
        assertEquals("周末的海边", mine.description);
        assertEquals(2, mine.images.size());
        assertEquals("审核通过，已发布", mine.getReviewMsg());
    }

    @Test
    public void cancelAsksAndAFailedPostIsSavedAsDraft() throws Exception {
        TextView cancel = (TextView) compose.findViewById(R.id.tv_top_left);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertEquals("取消", cancel.getText().toString());
        // Cancel asks first, in the dialog, and leaves the screen open.
        cancel.performClick();
        TestSupport.waitFor(() -> dialog() != null);
        assertEquals("退出编辑", dialogTitle());
        assertFalse(compose.isFinishing());

        // Logging out before submitting makes the server refuse the post.
        UserSession.getInstance(app).logout();
        dialog().getView().findViewById(R.id.btn_submit).performClick();
        // Each poll checks that the dialog and its view exist before reading the title, so the
        // wait itself never throws.
        TestSupport.waitFor(() -> dialog() != null && dialog().getView() != null && "发布失败".equals(dialogTitle()));
        assertEquals("a guest's post is refused", "发布失败", dialogTitle());
        // Saving the draft closes the screen and stores one draft with the text and both photos.
        dialog().getView().findViewById(R.id.btn_save_draft).performClick();
        assertTrue(compose.isFinishing());
        List<Draft> drafts = DraftManager.getInstance(app).getDrafts();
        assertEquals(1, drafts.size());
        assertEquals("周末的海边", drafts.get(0).description);
        assertEquals(2, drafts.get(0).photos.size());
    }
}
