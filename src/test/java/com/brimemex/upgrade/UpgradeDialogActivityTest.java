/*
 * Drives the upgrade prompt through Robolectric against a local API server on port 8090. An update
 * check starts UpgradeDialogActivity, and the test builds that activity from the started intent
 * and clicks its dialog buttons. Each test first drops the app's singletons, so UpgradeManager and
 * Downloader are rebuilt on the current application. Background work is awaited with
 * TestSupport.waitFor, which idles the main looper between polls. The server is stopped in
 * finally, so the next test can bind the same port.
 */
package com.brimemex.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.ralterix.Constants;
import com.ralterix.net.DownloadHandler;
import com.ralterix.net.Downloader;
import com.tortatix.app.picisx.AppStart;
import com.tortatix.app.picisx.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** Job 39: the upgrade prompt, the forced-update rule on cancel, the APK download and its signature check. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Must come before any getInstance(app) call, or a singleton left by an earlier test would
        // serve this one.
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void apkSignedByAnotherCertificateIsRefused() throws Exception {
        // Gives the installed package a certificate of its own, so the downloaded APK's
        // certificate differs from it and the check must refuse the file.
        AppStart.installDebugCertificate();
        ApiServer server = ApiServer.start(8090);
        AlertDialog confirm;
        try {
            UpgradeManager.getInstance(app).checkForUpdate();
            // checkForUpdate answers asynchronously; the prompt exists only as a started intent
            // until the test builds the activity from it.
            TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Robolectric.buildActivity(UpgradeDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            confirm = ShadowAlertDialog.getLatestAlertDialog();
            // The positive button starts the download, which shows a progress dialog next to the
            // prompt.
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // the download may end within the idle and bring the prompt back, so the progress dialog is looked up
            Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d != confirm).findFirst().orElse(null);
            assertNotNull("progress shown", progress);
            // The progress dialog closing marks the end of the download; waitFor gives up after
            // about 5 s.
            TestSupport.waitFor(() -> !progress.isShowing());
        } finally {
            server.stop();
        }
        // Compares the served file with the saved copy byte for byte, so the refusal is shown to
        // come from the certificate and not from a partial download.
        byte[] served = Files.readAllBytes(new File(ApiServer.class.getResource("picisx-1.0.2.apk").toURI()).toPath());
        assertArrayEquals("downloaded whole", served,
                Files.readAllBytes(new File(Constants.getNewApkPath(app.getPackageName(), "1.0.2")).toPath()));
        Intent next = shadowOf(app).getNextStartedActivity();
        // getNextStartedActivity returns null when nothing was started after the prompt, so no
        // installer was launched.
        assertNull("no installer: " + next, next);
        // confirm was captured before the download, so this checks that the first prompt dialog is
        // shown again.
        assertTrue("back at the prompt", confirm.isShowing());
    }

    @Test
    public void promptRecreatedDuringTheDownloadStays() throws Exception {
        ApiServer server = ApiServer.start(8090);
        try {
            UpgradeManager.getInstance(app).checkForUpdate();
            TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            ActivityController<UpgradeDialogActivity> prompt = Robolectric.buildActivity(UpgradeDialogActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // recreate destroys and rebuilds the activity while the download runs, as a rotation
            // would.
            prompt.recreate();
            // The end of the download is read from the UpgradeManager log tag: the test waits for
            // an entry that starts with onDownloadError.
            BooleanSupplier ended = () -> ShadowLog.getLogsForTag("UpgradeManager").stream()
                    .anyMatch(log -> log.msg.startsWith("onDownloadError"));
            TestSupport.waitFor(ended);
            assertTrue("download ended", ended.getAsBoolean());
        } finally {
            server.stop();
        }
        // The latest alert dialog is the one the recreated activity made, and it must still be
        // showing.
        assertTrue("new prompt shown", ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void failedDownloadStopsItsProgressTimer() throws Exception {
        // A plain file is used as a folder, so the APK path under it cannot be created and the
        // download must fail.
        File notAFolder = File.createTempFile("apk", null);
        notAFolder.deleteOnExit();
        AtomicInteger ticks = new AtomicInteger();
        // Replaces the handler's work with a counter of every progress message the downloader
        // posts.
        DownloadHandler progress = new DownloadHandler() {
            @Override
            public void handleMessage(Message msg) {
                ticks.incrementAndGet();
            }
        };
        ApiServer server = ApiServer.start(8090);
        try {
            // downloadFile returns its boolean on the test thread, so the attempt is over when it
            // returns.
            assertFalse(Downloader.getInstance(app).downloadFile(new File(notAFolder, "1.0.2.apk").getPath(),
                    "http://127.0.0.1:8090/files/picisx-1.0.2.apk", progress));
        } finally {
            server.stop();
        }
        Thread.sleep(200); // a tick that was already firing lands
        shadowOf(Looper.getMainLooper()).idle();
        // This is the tick count at the moment of failure; any later rise means the progress timer
        // outlived the download.
        int atFailure = ticks.get();
        // Gives a repeating timer time to post again before the looper is run and the count
        // compared.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no ticks after the failure", atFailure, ticks.get());
    }

    @Test
    public void cancelClosesThePromptAndWarnsOnlyWhenForced() {
        // Both cases share the application and ShadowToast state. The unforced case must run
        // first: its check expects no toast at all, which would fail after the forced case has
        // shown one.
        for (boolean forced : new boolean[]{false, true}) {
            UpgradeDialogActivity prompt = Robolectric.buildActivity(UpgradeDialogActivity.class,
                    UpgradeDialogActivity.createIntent(app, "1.0.2", "fixes", forced)).setup().get();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(prompt.isFinishing());
            // Only a forced update shows the use_only_upgrade toast; cancelling an optional one
            // shows none, so the latest toast text stays null.
            assertEquals(forced ? app.getString(R.string.use_only_upgrade) : null, ShadowToast.getTextOfLatestToast());
        }
    }
}
