package com.tortatix.app.picisx.ui.message;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.tortatix.app.picisx.AppStart;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.core.util.AppPreferences;
import com.tortatix.app.picisx.ui.home.HomeActivity;
import com.tortatix.app.picisx.ui.home.LoadingActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The new-reply count: fetched at the start for a user, shown as a dot on the side menu's Messages item. */
@RunWith(RobolectricTestRunner.class)
public class NewMessageCountTest {
    @Rule
    public final TestSupport.StandIn server = new TestSupport.StandIn();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Called in setUp so it is in place before start() builds LoadingActivity.
        AppStart.installDebugCertificate();
    }

    /** Starts the launcher screen and waits until the signature check (in force) has refused this build. */
    private void start() throws InterruptedException {
        // Built from the package's launch intent, so the screen starts the way the launcher would
        // start it; setup() runs it through create, start and resume.
        Robolectric.buildActivity(LoadingActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        String refused = app.getString(R.string.signature_error);
        // Polls until the latest toast reads the refusal text, because the toast appears only
        // after setup() has returned.
        TestSupport.waitFor(() -> refused.equals(Screens.toast()));
        assertEquals(refused, Screens.toast());
    }

    /**
     * Returns the resource id that the menu_icon drawable was created from, so icon_notify_dot and
     * icon_notify can be told apart without comparing bitmaps. It throws if notify holds no
     * ImageView with that id.
     */
    private static int icon(View notify) {
        return shadowOf(((ImageView) notify.findViewById(R.id.menu_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void guestStartKeepsTheStoredCount() throws Exception {
        // Seeds a non-zero value, so an unchanged 7 after start proves the guest path never wrote
        // it. A seed of 0 could not tell a skipped write from a write of zero.
        AppPreferences.getInstance(app).setNewMessageCount(7);
        start();
        assertEquals(7, AppPreferences.getInstance(app).getNewMessageCount());
    }

    @Test
    public void userStartStoresTheCountAndTheMenuShowsTheDotUntilOpened() throws Exception {
        TestSupport.login("13800000001", "123456");
        start();
        // The count is written only after the start-up fetch completes, so the test waits for it
        // to become 1 before building Home.
        TestSupport.waitFor(() -> AppPreferences.getInstance(app).getNewMessageCount() == 1);
        assertEquals(1, AppPreferences.getInstance(app).getNewMessageCount());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.createIntent(app)).setup().get();
        View notify = home.getWindow().getDecorView().findViewById(R.id.menu_notify);
        assertEquals(R.drawable.icon_notify_dot, icon(notify));
        // Drains every queued activity start, so the intent read after the click is the one the
        // click caused.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the restart after the refused check, and what Home opened
        }
        notify.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // One click must do three things: start the host with MessageFragment in the fragmentName
        // extra, swap the icon back to icon_notify, and zero the stored count.
        assertEquals(MessageFragment.class.getCanonicalName(), intent.getStringExtra("fragmentName"));
        assertEquals(R.drawable.icon_notify, icon(notify));
        assertEquals(0, AppPreferences.getInstance(app).getNewMessageCount());
    }
}
