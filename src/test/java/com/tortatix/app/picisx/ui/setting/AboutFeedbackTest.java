/*
 * Covers the about screen and the feedback form. The about test reads the version label, follows
 * the terms link into CommonWebViewActivity and checks the URL its WebView loaded. The feedback
 * test first submits an empty form. It then attaches a generated JPEG through the gallery picker's
 * result, fills in the text and contact, and submits to a local ApiServer. What the server prints
 * on receipt is captured from System.out and matched, which checks the content, the contact, a
 * device field and a non-empty image.
 */
package com.tortatix.app.picisx.ui.setting;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.tortatix.app.picisx.AppStart;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.core.lifecycle.PicIsXApplication;
import com.tortatix.app.picisx.ui.gallery.GallerySelectActivity;
import com.tortatix.app.picisx.ui.web.CommonWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 36-37: the about screen and its terms page; feedback with text, contact and photo. */
@RunWith(RobolectricTestRunner.class)
public class AboutFeedbackTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Resets shared singletons first, so state from an earlier test in the same JVM does not
        // leak into this one.
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        PicIsXApplication.upgradeChecked = true; // no update check at start here
    }

    /**
     * Unlike Screens.toast, there is no null check, so a toast is expected to exist when this is
     * called.
     */
    private static String toast() throws InterruptedException {
        TestSupport.waitFor(() -> true);
        return AppStart.toastText(ShadowToast.getLatestToast()).trim();
    }

    @Test
    public void aboutShowsVersionAndOpensTermsOnThisMachine() {
        Activity about = Robolectric.buildActivity(AboutActivity.class, AboutActivity.createIntent(app)).setup().get();
        assertEquals("PicIsX V1.0.1", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        about.findViewById(R.id.about_agreement).performClick();
        // The click must start CommonWebViewActivity. Its intent is then used to build that
        // activity so the loaded URL can be read.
        Intent terms = shadowOf(about).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), terms.getComponent().getClassName());
        Activity web = Robolectric.buildActivity(CommonWebViewActivity.class, terms).setup().get();
        // The WebView is read as the first child of the content frame.
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // The expected URL is built from the static_base_url resource, not from a fixed host.
        assertEquals(app.getString(R.string.static_base_url) + "default/tos.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void feedbackNeedsTextAndReachesTheServerWithPhoto() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, FeedbackActivity.createIntent(app)).setup().get();
        // Submitting before any text is entered must only toast empty_feedback; no server is
        // running at this point.
        feedback.findViewById(R.id.button_submit_feedback).performClick();
        assertEquals(app.getString(R.string.empty_feedback), toast());

        feedback.findViewById(R.id.imageview_photo).performClick();
        // The photo tap must start GallerySelectActivity for a result. That request's intent is
        // reused when the result is delivered.
        ShadowActivity.IntentForResult pick = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(GallerySelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        File photo = File.createTempFile("feedback", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 20 by 20 JPEG is written so that the upload carries a non-zero image size.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers RESULT_OK with the file Uri as data, as the picker would.
        shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        EditText text = (EditText) feedback.findViewById(R.id.edittext_feedback);
        text.setText("相册加载慢");
        ((EditText) feedback.findViewById(R.id.edittext_your_email)).setText("a@b.c");
        // System.out is swapped for a buffer only around the submit. It is restored, and the
        // server stopped, in finally, even if the wait fails.
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // The match below depends on this server printing to the redirected System.out of this
        // JVM.
        ApiServer server = ApiServer.start(8090);
        try {
            System.setOut(new PrintStream(console, true, "UTF-8"));
            feedback.findViewById(R.id.button_submit_feedback).performClick();
            // The feedback box is empty again once the submit has gone through, which marks the
            // end of the round trip.
            TestSupport.waitFor(() -> text.length() == 0);
        } finally {
            System.setOut(stdout);
            server.stop();
        }
        assertEquals(app.getString(R.string.confirm_success), toast());
        String got = console.toString("UTF-8");
        // (?s) lets .* cross line breaks. The pattern requires content and contact echoed exactly,
        // a non-empty device, and image_bytes of at least 1 with no leading zero: 4096 matches, 0
        // does not.
        assertTrue(got, got.matches("(?s).*feedback: \\{content=相册加载慢, contact=a@b.c, device=.+, image_bytes=[1-9]\\d*, .*"));
    }
}
