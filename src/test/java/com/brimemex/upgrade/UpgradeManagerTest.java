/*
 * Checks when UpgradeManager asks about updates and what it hands to UpgradeDialogActivity.
 * AsyncTask work runs inline on the calling thread, so a check's result arrives during
 * checkForUpdate or the looper idle that follows. Every assertion reads the intent the check
 * started. The forced-update cases run with no network, so the check answers from the UpgradeInfo
 * stored in SharedPreferences.
 */
package com.brimemex.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ralterix.bean.UpgradeInfo;
import com.ralterix.net.DownloadParams;
import com.ralterix.utils.SharedPreferencesUtils;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.core.lifecycle.PicIsXApplication;
import com.tortatix.app.picisx.ui.setting.AboutActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import apiserver.ApiServer;

/** Job 38: the update check at start (once per run) and the forced-update rule it hands to the upgrade prompt. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // Runnable::run executes each AsyncTask's background work on the calling thread instead of
        // a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private Intent prompt() throws InterruptedException {
        // With a condition that already holds, waitFor only idles the main looper once, which
        // delivers the posted result that starts the prompt.
        TestSupport.waitFor(() -> true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        // The started intent must target the prompt and carry the version offered by the server or
        // by the stored answer.
        assertEquals(UpgradeDialogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1.0.2", intent.getStringExtra("versionName"));
        return intent;
    }

    @Test
    public void firstScreenChecksOncePerRun() throws Exception {
        // This static flag lasts for the whole JVM run, and resetSingletons does not clear it
        // because its type is not its class, so clearing it here acts as a fresh process.
        PicIsXApplication.upgradeChecked = false;
        ApiServer server = ApiServer.start(8090);
        try {
            Robolectric.buildActivity(AboutActivity.class, AboutActivity.createIntent(app)).setup();
            // The default of true means that a missing extra fails the assertion.
            assertEquals(false, prompt().getBooleanExtra("isForceUpdate", true));
            Robolectric.buildActivity(AboutActivity.class, AboutActivity.createIntent(app)).setup();
            TestSupport.waitFor(() -> true);
            // The second screen in the same run must not check again, so nothing is started.
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }

    @Test
    public void checkUsesASetFullUrl() throws Exception {
        ApiServer server = ApiServer.start(8090);
        UpgradeManager manager = UpgradeManager.getInstance(app);
        String domain = DownloadParams.API_DOMAIN;
        // Points the domain elsewhere, so the prompt appears only if the full check URL set next
        // is used instead of it.
        DownloadParams.setAppCheckUpgradeApiDomain(domain + "/elsewhere");
        DownloadParams.setAppCheckUpgradeApi(domain + "/api/invoke/v1/check_upgrade");
        try {
            manager.checkForUpdate();
            prompt();
        } finally {
            // Both settings are static and outlive the test, so they are restored even when the
            // check fails.
            DownloadParams.setAppCheckUpgradeApi(null);
            DownloadParams.setAppCheckUpgradeApiDomain(domain);
            server.stop();
        }
    }

    /** Offline, the check falls back to the last stored answer, so the stand-in may be up or down. The app's versionCode is 2. */
    private boolean forcedBy(String serverForce, String extra) throws InterruptedException {
        UpgradeInfo info = new UpgradeInfo();
        info.setNeedUpdate("1");
        info.setNewVersionName("1.0.2");
        info.setDescription("fixes");
        info.setForceUpdate(serverForce);
        info.setExtraData(extra);
        // The stored answer is what the offline check returns; needUpdate "1" makes it prompt.
        SharedPreferencesUtils.setUpgradeInfo(app, info);
        UpgradeManager.getInstance(app).checkForUpdate();
        return prompt().getBooleanExtra("isForceUpdate", false);
    }

    @Test
    public void forceUpdateRule() throws Exception {
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both network types means the manager sees no connection and falls back to the
        // stored answer.
        shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // A server flag of "1" forces the update whatever the extra data says.
        assertEquals(true, forcedBy("1", ""));
        // A minCode of 3 is above the app's versionCode of 2, so the update is forced.
        assertEquals(true, forcedBy("0", "{\"minCode\":3}"));
        // The comma-separated badCode list contains 2, the app's versionCode, which forces the
        // update.
        assertEquals(true, forcedBy("0", "{\"minCode\":2,\"badCode\":\"1,2\"}"));
        // With a space, the entry reads " 2", and the test expects it not to match versionCode 2.
        assertEquals(false, forcedBy("0", "{\"minCode\":2,\"badCode\":\"1, 2\"}"));
        // Extra data that is not JSON leaves only the server flag "0", so the update is not
        // forced.
        assertEquals(false, forcedBy("0", "not json"));
    }
}
