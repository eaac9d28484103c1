/*
 * Drives the settings screen in TopBarTemplateActivity. It covers the GIF switch and cache
 * clearing, a manual update check with and without network, a check that outlives its screen, and
 * logout. Each test opens the screen fresh through open(). confirm() finds a dialog fragment by
 * tag and presses its positive button; text() and toast() read the screen. Tests that need the
 * network start an ApiServer and stop it in finally, so a failed wait does not leave it running
 * for the next test.
 */
package com.tortatix.app.picisx.ui.setting;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.upgrade.UpgradeDialogActivity;
import com.tortatix.app.picisx.AppStart;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.bus.RxBus;
import com.tortatix.app.picisx.bus.TaggedPair;
import com.tortatix.app.picisx.core.image.FrescoImageLoader;
import com.tortatix.app.picisx.core.lifecycle.PicIsXApplication;
import com.tortatix.app.picisx.core.lifecycle.TopBarTemplateActivity;
import com.tortatix.app.picisx.core.util.AppPreferences;
import com.tortatix.app.picisx.core.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 35: the settings screen (switches, cache, update check by hand, login / logout). */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Singletons are reset so that preferences and sessions from earlier tests do not carry
        // over.
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        PicIsXApplication.upgradeChecked = true; // only the check by hand runs here
    }

    private ActivityController<TopBarTemplateActivity> open() {
        return Robolectric.buildActivity(TopBarTemplateActivity.class,
                TopBarTemplateActivity.createIntent(app, SettingFragment.class)).setup();
    }

    /**
     * The dialog must already be shown under that tag. A missing tag leaves dialog null and throws
     * NullPointerException at the click.
     */
    private static void confirm(TopBarTemplateActivity activity, String tag) throws InterruptedException {
        TestSupport.waitFor(() -> true);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.getDialog().findViewById(R.id.positiveButton).performClick();
        TestSupport.waitFor(() -> true);
    }

    /**
     * There is no null check, so a toast must have been shown before this is called.
     */
    private static String toast() throws InterruptedException {
        TestSupport.waitFor(() -> true);
        return AppStart.toastText(ShadowToast.getLatestToast()).trim();
    }

    private static String text(TopBarTemplateActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void switchIsKeptAndCacheIsCleared() throws Exception {
        // Records the starting switch value so that the end of the test can check it flipped,
        // whichever way it started.
        boolean gif = AppPreferences.getInstance(app).isLoadGifAuto();
        // Clears image caches first so the only file in the cache directory is the 300 KB one
        // written below.
        TestSupport.clearImageCaches();
        File cache = new File(FrescoImageLoader.cacheDirectory);
        cache.mkdirs();
        Files.write(new File(cache, "img.bin").toPath(), new byte[300 * 1024]);
        ActivityController<TopBarTemplateActivity> controller = open();
        TopBarTemplateActivity activity = controller.get();
        // 300 * 1024 = 307200 bytes, and divided by 1024 * 1024 that is about 0.293, shown as
        // 0.29M. The size is filled in after the screen opens, hence the wait.
        TestSupport.waitFor(() -> text(activity, R.id.cache_size).equals("0.29M"));
        assertEquals("0.29M", text(activity, R.id.cache_size));
        // Toggles the GIF auto-load switch. It is checked only after the screen is destroyed, to
        // show that the value is saved.
        activity.findViewById(R.id.setting_browse_second_layout).performClick();
        List<Integer> events = new ArrayList<>();
        // Subscribes after the switch click, so only bus events from the cache clear are
        // collected. The clear must post an event with tag 19.
        Subscription bus = RxBus.getInstance().asObservable().subscribe(e -> events.add(((TaggedPair<?>) e).getTag()));
        activity.findViewById(R.id.setting_software_clear_cache_layout).performClick();
        confirm(activity, "ClearCacheDialog");
        TestSupport.waitFor(() -> text(activity, R.id.cache_size).equals("0.00M"));
        // Unsubscribes once the size reads 0.00M, so later bus events do not land in the list.
        bus.unsubscribe();
        assertEquals("0.00M", text(activity, R.id.cache_size));
        assertTrue(events.contains(19));
        assertFalse(new File(cache, "img.bin").exists());
        // A second clear with nothing cached must only toast setting_no_cache.
        activity.findViewById(R.id.setting_software_clear_cache_layout).performClick();
        assertEquals(app.getString(R.string.setting_no_cache), toast());

        // Destroying the screen and opening a new one shows the switch is read back from
        // AppPreferences, not held in the old view.
        controller.pause().stop().destroy();
        assertEquals(!gif, AppPreferences.getInstance(app).isLoadGifAuto());
        assertEquals(!gif, ((ImageView) open().get().findViewById(R.id.setting_browse_second_switch)).isSelected());
    }

    @Test
    public void checkForUpdateByHand() throws Exception {
        TopBarTemplateActivity activity = open().get();
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the real network entries so they can be put back after the offline case.
        NetworkInfo mobile = net.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), wifi = net.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // With both the mobile and the Wi-Fi entry removed, the check must end at the
        // no_available_net toast.
        shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        activity.findViewById(R.id.setting_software_version_layout).performClick();
        // Waits for any toast first, since the toast can come after the click has returned.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.no_available_net), toast());
        shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);

        ApiServer server = ApiServer.start(8090);
        try {
            activity.findViewById(R.id.setting_software_version_layout).performClick();
            TestSupport.waitFor(() -> text(activity, R.id.software_version).equals(app.getString(R.string.setting_new_software_version)));
        } finally {
            server.stop();
        }
        assertEquals(app.getString(R.string.setting_new_software_version), text(activity, R.id.software_version));
        // The newer version must also launch UpgradeDialogActivity with versionName 1.0.2 from the
        // server's answer.
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(UpgradeDialogActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals("1.0.2", prompt.getStringExtra("versionName"));
    }

    @Test
    public void aCheckStillRunningWhenTheScreenCloses() throws Exception {
        ApiServer server = ApiServer.start(8090);
        try {
            ActivityController<TopBarTemplateActivity> controller = open();
            controller.get().findViewById(R.id.setting_software_version_layout).performClick();
            // Destroys the screen right after the click. The prompt must still be started
            // afterwards, and it is looked for on the application.
            controller.pause().stop().destroy();
            // Uses peek rather than get, so the intent stays queued for the assert after the
            // server has stopped.
            TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        } finally {
            server.stop();
        }
        assertEquals(UpgradeDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheSession() throws Exception {
        ApiServer server = ApiServer.start(8090);
        try {
            TestSupport.login("13800000001", "123456");
        } finally {
            server.stop();
        }
        TopBarTemplateActivity activity = open().get();
        // A logged-in session shows setting_logout on the account row. After LogoutDialog is
        // confirmed the row must switch to setting_login.
        assertEquals(app.getString(R.string.setting_logout), text(activity, R.id.account));
        activity.findViewById(R.id.account).performClick();
        confirm(activity, "LogoutDialog");
        assertFalse(UserSession.getInstance(app).isLoggedIn());
        assertEquals(app.getString(R.string.setting_login), text(activity, R.id.account));
    }
}
