/*
 * Drives the Glide test screen under Robolectric and checks what ends up in its ImageViews. One
 * test starts the screen with two image URLs under the API base URL's files/ path. It polls until
 * both ImageViews hold a Glide bitmap and then reads the latest toast. The other test calls
 * ImageLoader.GLIDE directly with a fragment that was never added to an activity. The loaded
 * helper is the shared check, and it looks through a cross-fade wrapper to the image the fade ends
 * on.
 */
package com.tortatix.app.picisx.ui.test;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.tortatix.app.picisx.AppStart;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.core.manager.ImageLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Glide developer screen (job 46), its two images pointed at the stand-in's files. */
@RunWith(RobolectricTestRunner.class)
public class TestGlideActivityTest {
    @Rule
    public final TestSupport.StandIn server = new TestSupport.StandIn();

    /**
     * True only once Glide's bitmap is the image being shown; an empty view or any other drawable
     * gives false.
     */
    private static boolean loaded(ImageView view) {
        Drawable drawable = view.getDrawable();
        // A cross-fade wraps the images in a TransitionDrawable, and layer 1 is the one faded to,
        // so that layer is checked instead of the wrapper itself.
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        return drawable instanceof GlideBitmapDrawable;
    }

    /** The progress-tracked load and the plain load both show their image; progress past half gives the toast. */
    @Test
    public void bothImagesLoadWithProgress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String files = app.getString(R.string.api_base_url) + "files/";
        // The two files go in as the extras glide_url1 and glide_url2, each built as base URL +
        // files/ + file name.
        Intent intent = TestGlideActivity.createIntent(app)
                .putExtra("glide_url1", files + "g1a.png").putExtra("glide_url2", files + "g2a.png");
        TestGlideActivity screen = Robolectric.buildActivity(TestGlideActivity.class, intent).setup().get();
        ImageView progressImage = (ImageView) screen.findViewById(R.id.glide_image1);
        ImageView plainImage = (ImageView) screen.findViewById(R.id.glide_image2);

        // The asserts below repeat the wait's condition, so the test fails there if the wait gives
        // up before both images load.
        TestSupport.waitFor(() -> loaded(progressImage) && loaded(plainImage));
        assertTrue(loaded(progressImage));
        assertTrue(loaded(plainImage));
        // The last toast, trimmed of spaces, must read exactly true.
        assertEquals("true", AppStart.toastText(ShadowToast.getLatestToast()).trim());
    }

    /** A load asked for a fragment not attached (an answer come after it was removed) is skipped. */
    @Test
    public void loadForAnUnattachedFragmentIsSkipped() {
        Application app = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(app);
        // A bare new Fragment() has never been added to an activity, so it is not attached when
        // the load is asked for.
        ImageLoader.GLIDE.loadCommonImage(new Fragment(), app.getString(R.string.api_base_url) + "files/g1a.png", view);
        // Checked right after the call with no wait, so nothing may have been set on the view at
        // all.
        assertNull(view.getDrawable());
    }
}
