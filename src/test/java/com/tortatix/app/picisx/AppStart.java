/*
 * Also provides helpers used by other tests: installDebugCertificate, settle and toastText are
 * public and static and are called from the upgrade and cache tests. The start run follows a chain
 * of up to six activities, each built from the intent the previous one started. After each one it
 * runs the looper and background work for 2 s, so network answers and toasts arrive before the
 * screen is drawn. Screens are drawn into an off-screen bitmap in NATIVE graphics mode, and the
 * local API server is stopped in finally.
 */
package com.tortatix.app.picisx;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import com.tortatix.app.picisx.ui.home.HomeActivity;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, run with Robolectric as the Android host (README: "Run the app"). Starts the API stand-in,
 * launches the manifest's launcher activity as Android would, follows the activities it starts, prints the chain
 * and the toasts, and writes a PNG of each screen reached to target/screens/. As the signature check refuses this
 * build, it then opens HomeActivity behind the check and saves that screen too. Not a test: surefire runs it only
 * when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    /** Gives the installed app a certificate of its own, as a debug-signed install has. */
    public static void installDebugCertificate() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Changes the internal mutable PackageInfo in place, so later package manager lookups of
        // this package report this signature.
        info.signatures = new Signature[]{new Signature("3082010a0282010100d3b1de0bc0de")};
    }

    /** Runs the main looper and background work until nothing is left or the time is up. */
    public static void settle(long millis) throws InterruptedException {
        // Always runs for the whole time, even when nothing is pending, then idles once more so
        // that work queued during the last sleep runs.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep lets background threads progress and post to the main looper between
            // idles.
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of a toast, whether it was made with makeText or with a custom view. */
    public static String toastText(Toast toast) {
        if (toast == null) {
            return null;
        }
        List<String> texts = new ArrayList<>();
        collectTexts(toast.getView(), texts);
        // A view with no non-empty TextView falls back to ShadowToast's latest text, and
        // String.valueOf turns a null into "null".
        return texts.isEmpty() ? String.valueOf(ShadowToast.getTextOfLatestToast()) : String.join(" ", texts);
    }

    private static void collectTexts(View view, List<String> out) {
        // The walk is depth-first in child order, so texts are joined in layout order; empty
        // TextViews and views that are neither type add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static void saveScreen(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // 1080x1920 matches the configured 360x640 dp at xxhdpi, where 1 dp is 3 pixels.
        int width = 1080, height = 1920;
        // Measuring and laying out at the fixed size before drawing gives every view bounds inside
        // the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The folder is relative to the working directory; a screen with the same name overwrites
        // the earlier file.
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screen: " + file.getPath());
    }

    @Test
    public void start() throws Exception {
        // The -Dport system property overrides the default port 8090.
        ApiServer server = ApiServer.start(Integer.getInteger("port", 8090));
        try {
            // Installed before the launch, so the app's own signature check finds a certificate.
            installDebugCertificate();
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            int step = 1;
            int toastsSeen = 0;
            // The limit of six steps stops activities that keep starting each other; the loop also
            // ends when the last activity started nothing.
            while (intent != null && step <= 6) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println(step + ". start " + type.getSimpleName());
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                settle(2000);
                // A toast is printed only when the running count has grown since the last step.
                if (ShadowToast.shownToastCount() > toastsSeen) {
                    toastsSeen = ShadowToast.shownToastCount();
                    System.out.println("  toast: " + toastText(ShadowToast.getLatestToast()));
                }
                saveScreen(activity, step + "-" + type.getSimpleName());
                // getNextStartedActivity takes the oldest started intent off the queue, so one
                // intent is followed per step and any others wait for later steps.
                intent = shadowOf(app).getNextStartedActivity();
                step++;
            }
            System.out.println("Behind the signature check: HomeActivity");
            // Built directly from its own intent, since the launch chain stops at the signature
            // check.
            Activity home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.createIntent(app)).setup().get();
            settle(2000);
            saveScreen(home, step + "-HomeActivity");
        } finally {
            server.stop();
        }
    }
}
