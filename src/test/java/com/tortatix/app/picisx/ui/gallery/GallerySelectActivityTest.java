/*
 * Drives the photo picker under Robolectric on a device with two photos in Pictures and a newer
 * one in Download, served by the Photos provider. One test opens the picker in single mode the way
 * ImagePicker does, switches to the Download folder and picks the photo, which comes back as the
 * activity result. The other opens it in multi mode with a limit of two and takes a camera shot by
 * writing the file the capture intent names. It then fills the selection and finishes into
 * TopBarTemplateActivity, with the picks left in Config.INSTANCE.
 */
package com.tortatix.app.picisx.ui.gallery;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tortatix.app.picisx.AppStart;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.core.lifecycle.TopBarTemplateActivity;
import com.tortatix.app.picisx.ui.gallery.bean.PhotoInfo;
import com.tortatix.app.picisx.ui.gallery.loader.Config;
import com.tortatix.app.picisx.util.ImagePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import static com.tortatix.app.picisx.ui.gallery.Photos.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 41: the photo picker lists the device's photos by folder; one photo goes back, several go on to posting. */
@RunWith(RobolectricTestRunner.class)
public class GallerySelectActivityTest {
    private Application app;
    /**
     * Path of the newest photo, the only one in Download.
     */
    private String c;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        Photos.install();
        Photos.add("Pictures", "a.png");
        Photos.add("Pictures", "b.png");
        // Added last, so it is listed first and its folder sorts first.
        c = Photos.add("Download", "c.png");
    }

    private GallerySelectActivity open(Intent intent) throws InterruptedException {
        GallerySelectActivity select = Robolectric.buildActivity(GallerySelectActivity.class, intent).setup().get();
        RecyclerView grid = (RecyclerView) select.findViewById(R.id.grid_photo);
        // More than one cell means at least one photo is listed beside the camera cell.
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() > 1);
        return select;
    }

    @Test
    public void singleSelectReturnsThePhotoFromItsFolder() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // With 1 the picker opens in single mode, as the hidden preview button and check boxes
        // below show; it is started for a result, so the test builds it from the captured intent.
        ImagePicker.open(host, 1);
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ImagePicker.REQUEST_PICK, pick.requestCode);
        GallerySelectActivity select = open(pick.intent);
        RecyclerView grid = (RecyclerView) select.findViewById(R.id.grid_photo);
        assertEquals("camera + all 3 photos", 4, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, select.findViewById(R.id.btn_preview).getVisibility());
        // Single mode has no check boxes, so a tap on a cell picks that photo at once.
        assertEquals(View.GONE, row(grid, 1, R.id.check_photo).getVisibility());

        select.findViewById(R.id.tv_folder_title).performClick();
        RecyclerView folders = (RecyclerView) select.findViewById(R.id.list_folder);
        assertEquals("所有图片", ((TextView) row(folders, 0, R.id.folder_name)).getText().toString());
        // The all-photos entry counts the three photos; the camera cell is not counted.
        assertEquals("3", ((TextView) row(folders, 0, R.id.folder_count)).getText().toString());
        assertEquals("newest folder first", "Download", ((TextView) row(folders, 1, R.id.folder_name)).getText().toString());
        // Row 1 is Download; choosing it closes the folder panel and puts its name in the title.
        row(folders, 1, 0).performClick();
        assertEquals(View.GONE, select.findViewById(R.id.layout_folder_panel).getVisibility());
        assertEquals("Download", ((TextView) select.findViewById(R.id.tv_folder_title)).getText().toString());
        // Two cells: the camera cell and c.
        assertEquals(2, grid.getAdapter().getItemCount());

        // Tapping c's cell returns it straight away: RESULT_OK, the file Uri as data, and a
        // PhotoInfo under photoInfo.
        row(grid, 1, 0).performClick();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        assertEquals(Uri.fromFile(new File(c)), result.getData());
        assertEquals(c, ((PhotoInfo) result.getSerializableExtra("photoInfo")).getPhotoPath());
    }

    @Test
    public void multiSelectTakesAShotAndStopsAtTheLimit() throws Exception {
        // The toast and counts below show that this intent allows two photos.
        GallerySelectActivity select = open(GallerySelectActivity.createIntentWithOptions(app, 2, true, false, null));
        RecyclerView grid = (RecyclerView) select.findViewById(R.id.grid_photo);
        TextView count = (TextView) select.findViewById(R.id.tv_choose_count);
        // With nothing selected the finish button starts nothing.
        select.findViewById(R.id.tv_finish).performClick();
        assertNull("nothing chosen: finish does nothing", shadowOf(select).getNextStartedActivity());

        // Cell 0 is the camera; it starts an image capture for a result, with the output Uri in
        // EXTRA_OUTPUT.
        row(grid, 0, 0).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 50 x 20 PNG is written to that Uri, as a camera app would write its shot, before
        // RESULT_OK is delivered.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            ImageIO.write(new BufferedImage(50, 20, BufferedImage.TYPE_INT_RGB), "png", out);
        }
        shadowOf(select).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The shot is added to the grid and selected at once: five cells, one chosen.
        assertEquals("the shot joins the grid", 5, grid.getAdapter().getItemCount());
        assertEquals("已选1张", count.getText().toString());

        // Row 2 is c, as containPhoto(c) at the end shows, and it makes two; row 3 is then over
        // the limit.
        row(grid, 2, R.id.check_photo).performClick();
        row(grid, 3, R.id.check_photo).performClick();
        // The toast is posted, so the looper is idled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("最多只能选择2张图片", AppStart.toastText(ShadowToast.getLatestToast()));
        assertEquals("已选2张", count.getText().toString());
        assertFalse(((CheckBox) row(grid, 3, R.id.check_photo)).isChecked());
        // With the selection full, the camera cell starts nothing.
        row(grid, 0, 0).performClick();
        assertNull("a full selection takes no shot", shadowOf(select).getNextStartedActivityForResult());

        // With two picked, finish starts TopBarTemplateActivity and closes the picker; the
        // selection stays in Config.INSTANCE for the next screen.
        select.findViewById(R.id.tv_finish).performClick();
        Intent post = shadowOf(select).getNextStartedActivity();
        assertEquals(TopBarTemplateActivity.class.getName(), post.getComponent().getClassName());
        assertTrue(select.isFinishing());
        assertTrue(Config.INSTANCE.containPhoto(c));
        assertEquals(2, Config.INSTANCE.getPhotoSize());
    }
}
