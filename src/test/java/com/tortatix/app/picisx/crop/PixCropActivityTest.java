/*
 * Drives the crop screen the way CollectionUtils.startCrop opens it. The intent startCrop starts
 * for result on a plain host is captured and used to build PixCropActivity. Confirming in the bar
 * then writes the output file and finishes with that file's Uri. A second test starts the screen
 * with no input and expects an error result.
 */
package com.tortatix.app.picisx.crop;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.core.lifecycle.PicIsXApplication;
import com.tortatix.app.picisx.util.CollectionUtils;
import com.yalantis.ucrop.view.UCropView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 34: crop an image, as the avatar change opens the crop screen. */
@RunWith(RobolectricTestRunner.class)
public class PixCropActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        PicIsXApplication.upgradeChecked = true; // no update prompt at start here
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void confirmWritesASquareCropAndReturnsItsUri() throws Exception {
        // A 200x120 picture, not square, so a square output shows the crop applied a 1:1 frame.
        File in = new File(app.getCacheDir(), "in.png");
        Bitmap picture = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        // A solid opaque fill; the content only has to decode.
        picture.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(in)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The path handed to startCrop; the result Uri must equal Uri.fromFile of this same file.
        File out = new File(app.getCacheDir(), "crop/out.jpg");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CollectionUtils.startCrop(host, Uri.fromFile(in), out.getPath());
        // Reusing the recorded intent gives the crop screen exactly the extras startCrop put in
        // it.
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        PixCropActivity crop = Robolectric.buildActivity(PixCropActivity.class, request).setup().get();
        // The image loads off the main thread; clicking before the drawable is set would act on an
        // empty view.
        TestSupport.waitFor(() -> ((UCropView) crop.findViewById(R.id.ucrop)).getCropImageView().getDrawable() != null);

        // Rotate and then reset, so the confirmed crop still starts from the original orientation
        // while both buttons are exercised.
        crop.findViewById(R.id.img_rotate).performClick();
        crop.findViewById(R.id.img_reset).performClick();
        crop.findViewById(R.id.text_top_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(Uri.fromFile(out), shadowOf(crop).getResultIntent().getParcelableExtra("com.tortatix.app.picisx.OutputUri"));
        assertTrue(crop.isFinishing());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds fills only outWidth and outHeight, without building the bitmap.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out.getPath(), size);
        assertTrue(size.outWidth > 0);
        assertEquals(size.outWidth, size.outHeight);
    }

    @Test
    public void aMissingImageEndsWithAnError() {
        PixCropActivity crop = Robolectric.buildActivity(PixCropActivity.class, new Intent(app, PixCropActivity.class)).setup().get();
        // With no input in the intent, the screen finishes during setup with result code 96 and a
        // serializable error under the Error extra.
        assertEquals(96, shadowOf(crop).getResultCode());
        assertNotNull(shadowOf(crop).getResultIntent().getSerializableExtra("com.tortatix.app.picisx.Error"));
        assertTrue(crop.isFinishing());
    }
}
