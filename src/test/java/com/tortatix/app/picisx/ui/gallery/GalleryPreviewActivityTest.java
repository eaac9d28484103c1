/*
 * Drives the picker's preview screen under Robolectric on a device with three photos. The picker
 * grid opens the preview in two ways: for the current selection, or for all photos at the cell
 * that was tapped. The preview's check boxes edit the same selection the picker keeps in
 * Config.INSTANCE. The helpers open an activity and settle the main looper, read a text view, and
 * find the check box of the page that shows a given path. The second test checks that a new intent
 * sent to a running preview replaces its pages and its position.
 */
package com.tortatix.app.picisx.ui.gallery;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tortatix.app.picisx.AppStart;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.core.lifecycle.TopBarTemplateActivity;
import com.tortatix.app.picisx.ui.gallery.bean.PhotoInfo;
import com.tortatix.app.picisx.ui.gallery.loader.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static com.tortatix.app.picisx.ui.gallery.Photos.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 42: the preview pages through photos, toggles them in the selection and completes the pick. */
@RunWith(RobolectricTestRunner.class)
public class GalleryPreviewActivityTest {
    /**
     * Paths of the three photos, written oldest first, so the media provider lists c, then b, then
     * a.
     */
    private String a;
    private String b;
    private String c;

    @Before
    public void setUp() throws Exception {
        // The reset comes before the install and the adds so they start from nothing; the add
        // order fixes which photo counts as newest.
        TestSupport.resetSingletons();
        Photos.install();
        a = Photos.add("Pictures", "a.png");
        b = Photos.add("Pictures", "b.png");
        c = Photos.add("Pictures", "c.png");
    }

    private static GalleryPreviewActivity open(Intent intent) {
        // setup() runs create, start and resume; the idle then runs whatever the screen posted,
        // such as laying out its pages, before the caller asserts.
        GalleryPreviewActivity preview = Robolectric.buildActivity(GalleryPreviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return preview;
    }

    private static String text(GalleryPreviewActivity preview, int id) {
        return ((TextView) preview.findViewById(id)).getText().toString();
    }

    /** The check box of the page showing path. */
    private static CheckBox check(GalleryPreviewActivity preview, String path) {
        // Only pages the pager has attached are in the fragment manager, so the path must be on
        // the current page or next to it; otherwise the loop ends in the AssertionError.
        for (Fragment page : preview.getSupportFragmentManager().getFragments()) {
            if (page instanceof PreviewFragment
                    && path.equals(((PhotoInfo) page.getArguments().getParcelable("photo")).getPhotoPath())) {
                // The box is looked up in the page's own view, so that page must already have its
                // view created.
                return (CheckBox) page.getView().findViewById(R.id.check_selected);
            }
        }
        throw new AssertionError("no page for " + path);
    }

    @Test
    public void previewTogglesTheSelectionAndCompleteClosesThePicker() throws Exception {
        // The toast and the size checks below show that this intent allows two photos.
        GallerySelectActivity select = Robolectric.buildActivity(GallerySelectActivity.class,
                GallerySelectActivity.createIntentWithOptions(RuntimeEnvironment.getApplication(), 2, true, false, null))
                .setup().get();
        RecyclerView grid = (RecyclerView) select.findViewById(R.id.grid_photo);
        // The grid fills asynchronously; four cells are the camera cell plus the three photos.
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 4);
        // Cell 1 is the newest photo, c, so c becomes the one selected photo.
        row(grid, 1, R.id.check_photo).performClick();

        select.findViewById(R.id.btn_preview).performClick();
        // The preview is started for a result with the picker's request code, and the test builds
        // it from that captured intent.
        ShadowActivity.IntentForResult chosen = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(GallerySelectActivity.REQUEST_PREVIEW, chosen.requestCode);
        GalleryPreviewActivity preview = open(chosen.intent);
        // Opened from the preview button, only the selection is paged, hence a single page.
        assertEquals("the selection alone", "1/1", text(preview, R.id.tv_top_title));
        CheckBox box = check(preview, c);
        assertTrue(box.isChecked());
        box.performClick();
        assertEquals("已选0张", text(preview, R.id.tv_choose_count));
        // With the count at zero the finish text is not clickable.
        assertFalse("complete needs a photo", preview.findViewById(R.id.tv_finish).isClickable());
        box.performClick();
        assertEquals("已选1张", text(preview, R.id.tv_choose_count));
        // Back finishes only the preview; the picker stays open, and its grid is reused below.
        preview.findViewById(R.id.top_back).performClick();
        assertTrue(preview.isFinishing());

        // Cell 3 is the oldest photo, a; tapping the cell itself, not its box, opens the preview
        // over all photos at a's page, the last of three.
        row(grid, 3, 0).performClick();
        preview = open(shadowOf(select).getNextStartedActivity());
        assertEquals("all photos, at the one tapped", "3/3", text(preview, R.id.tv_top_title));
        // a is the current page, so its box is attached; selecting it brings the count to two, the
        // limit.
        check(preview, a).performClick();
        assertEquals("已选2张", text(preview, R.id.tv_choose_count));
        ((ViewPager) preview.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Page index 1 shows b, the middle photo.
        assertEquals("2/3", text(preview, R.id.tv_top_title));
        // A third pick is refused; the toast is posted, so the looper is idled before it is read,
        // and b's box is left unchecked.
        check(preview, b).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("最多只能选择2张图片", AppStart.toastText(ShadowToast.getLatestToast()));
        assertFalse(check(preview, b).isChecked());
        // The shared selection still holds exactly c and a.
        assertEquals(2, Config.INSTANCE.getPhotoSize());

        assertFalse(select.isFinishing());
        // Finishing opens TopBarTemplateActivity and closes both the preview and the picker behind
        // it.
        preview.findViewById(R.id.tv_finish).performClick();
        assertEquals(TopBarTemplateActivity.class.getName(),
                shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        assertTrue(preview.isFinishing());
        assertTrue("event 36 closes the picker", select.isFinishing());
    }

    @Test
    public void aNewIntentPagesThroughItsOwnPhotos() {
        // A multi-select Config is built before the preview starts, as the picker would leave it.
        new Config.Builder().multiSelect(true).build();
        ActivityController<GalleryPreviewActivity> controller = Robolectric.buildActivity(GalleryPreviewActivity.class,
                GalleryPreviewActivity.createIntent(RuntimeEnvironment.getApplication(),
                        new ArrayList<>(Arrays.asList(new PhotoInfo(1, a))), 0)).setup();
        // newIntent hands a second intent, with three photos and index 2, to the same running
        // preview; the pages, the title and the position all follow it.
        controller.newIntent(GalleryPreviewActivity.createIntent(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(new PhotoInfo(1, a), new PhotoInfo(2, b), new PhotoInfo(3, c))), 2));
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.viewpager);
        assertEquals("3/3", text(controller.get(), R.id.tv_top_title));
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
    }
}
