package com.brimemex.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ralterix.bean.UpgradeInfo;
import com.ralterix.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Forced-update decision (server flag, extra minCode/badCode) as the update check reaches the upgrade dialog.
 * Offline, the check falls back to the last stored answer, so no server is needed. The app's versionCode is 2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpgradeManagerTest {

    private static boolean forcedBy(Application app, String serverForce, String extra) {
        UpgradeInfo info = new UpgradeInfo();
        info.setNeedUpdate("1");
        info.setNewVersionName("1.0.2");
        info.setDescription("fixes");
        info.setForceUpdate(serverForce);
        info.setExtraData(extra);
        SharedPreferencesUtils.setUpgradeInfo(app, info);
        UpgradeManager.getInstance(app).checkForUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(UpgradeDialogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1.0.2", intent.getStringExtra("versionName"));
        return intent.getBooleanExtra("isForceUpdate", false);
    }

    @Test
    public void forceUpdateRule() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        assertEquals(true, forcedBy(app, "1", ""));
        assertEquals(true, forcedBy(app, "0", "{\"minCode\":3}"));
        assertEquals(true, forcedBy(app, "0", "{\"minCode\":2,\"badCode\":\"1,2\"}"));
        assertEquals(false, forcedBy(app, "0", "{\"minCode\":2,\"badCode\":\"1, 2\"}"));
        assertEquals(false, forcedBy(app, "0", "not json"));
    }
}
