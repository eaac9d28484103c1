/*
 * Robolectric tests of how the app starts, with AppStart.installDebugCertificate run before each
 * test. One test launches the app's real launcher activity and expects it to stop on a signature
 * error without opening Home. The other builds Home directly and expects the album home fragment
 * and a menu controller instance.
 */
package com.tortatix.app.picisx.ui.home;

import android.app.Application;
import android.content.Intent;

import com.tortatix.app.picisx.AppStart;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final TestSupport.StandIn server = new TestSupport.StandIn();

    @Before
    public void setUp() throws Exception {
        AppStart.installDebugCertificate();
    }

    @Test
    public void launcherRefusesABuildWithAnotherCertificate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The package's launch intent must resolve to LoadingActivity, so the test drives the real
        // entry point.
        assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(LoadingActivity.class, launch).setup();
        AppStart.settle(1500);
        // After 1500 ms have settled, the latest toast must carry signature_error.
        assertEquals(app.getString(R.string.signature_error), AppStart.toastText(ShadowToast.getLatestToast()));
        // A null next-started activity means LoadingActivity started nothing, Home included.
        assertNull("Home must not open", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void homeOpensWithTheAlbumTabsAndTheSideMenu() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                HomeActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        AppStart.settle(500);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AlbumHomeFragment);
        // A non-null peekInstance shows that setup created the side menu's controller.
        assertNotNull(HomeMenuController.peekInstance());
    }
}
