package com.brimemex.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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

import com.ralterix.Constants;
import com.tortatix.app.picisx.AppStart;
import com.tortatix.app.picisx.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import apiserver.ApiServer;

/** Job 39: the upgrade prompt, the forced-update rule on cancel, the APK download and its signature check. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void apkSignedByAnotherCertificateIsRefused() throws Exception {
        AppStart.installDebugCertificate();
        ApiServer server = ApiServer.start(8090);
        AlertDialog confirm;
        try {
            UpgradeManager.getInstance(app).checkForUpdate();
            TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Robolectric.buildActivity(UpgradeDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            confirm = ShadowAlertDialog.getLatestAlertDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // the download may end within the idle and bring the prompt back, so the progress dialog is looked up
            Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d != confirm).findFirst().orElse(null);
            assertNotNull("progress shown", progress);
            TestSupport.waitFor(() -> !progress.isShowing());
        } finally {
            server.stop();
        }
        byte[] served = Files.readAllBytes(new File(ApiServer.class.getResource("picisx-1.0.2.apk").toURI()).toPath());
        assertArrayEquals("downloaded whole", served,
                Files.readAllBytes(new File(Constants.getNewApkPath(app.getPackageName(), "1.0.2")).toPath()));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNull("no installer: " + next, next);
        assertTrue("back at the prompt", confirm.isShowing());
    }

    @Test
    public void cancelClosesThePromptAndWarnsOnlyWhenForced() {
        for (boolean forced : new boolean[]{false, true}) {
            UpgradeDialogActivity prompt = Robolectric.buildActivity(UpgradeDialogActivity.class,
                    UpgradeDialogActivity.createIntent(app, "1.0.2", "fixes", forced)).setup().get();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(prompt.isFinishing());
            assertEquals(forced ? app.getString(R.string.use_only_upgrade) : null, ShadowToast.getTextOfLatestToast());
        }
    }
}
