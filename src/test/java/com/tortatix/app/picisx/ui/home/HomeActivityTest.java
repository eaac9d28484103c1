/*
 * Robolectric tests of Home's side menu and of leaving the app with back. Each test opens Home
 * through HomeScreen.open, and tearDown closes every Home opened. The menu tests click the top
 * icon and let the main looper run with HomeScreen.animate, so the slide ends. They then check the
 * header, the items hidden from a guest, and which fragment each of a user's items starts, read
 * from the started intent's "fragmentName" extra. The back test registers a shadow app task and
 * checks that only the second press finishes and removes it.
 */
package com.tortatix.app.picisx.ui.home;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.core.util.AppPreferences;
import com.tortatix.app.picisx.ui.favor.AlbumFavorFragment;
import com.tortatix.app.picisx.ui.message.MessageFragment;
import com.tortatix.app.picisx.ui.setting.SettingFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 and 10: the side menu of Home, and back twice to leave. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Rule
    public final TestSupport.StandIn server = new TestSupport.StandIn();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        HomeScreen.closeAll();
    }

    @Test
    public void aGuestOpensTheMenuAndItsHeaderOffersTheLogin() {
        HomeActivity home = HomeScreen.open().get();
        ImageView menuIcon = (ImageView) home.findViewById(R.id.top_back);
        menuIcon.performClick();
        HomeScreen.animate();
        // The icon's rotation is read after animate, with a tolerance of one degree around 90.
        assertEquals("the menu icon turns as the menu opens", 90f, menuIcon.getRotation(), 1f);

        TextView name = (TextView) home.findViewById(R.id.user_name);
        assertEquals(home.getString(R.string.tips_un_login), name.getText().toString());
        // A guest sees neither Favourites nor Messages. Tapping the name adds LoginDialog to the
        // activity's own support fragment manager, not to a list's child manager.
        assertEquals(View.GONE, home.findViewById(R.id.menu_favor).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.menu_notify).getVisibility());
        name.performClick();
        HomeScreen.animate();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("LoginDialog"));
    }

    @Test
    public void aRecreatedHomeOpensItsOwnMenu() {
        ActivityController<HomeActivity> controller = HomeScreen.open();
        // After recreate, controller.get returns the new instance. Its icon must still turn and
        // its header must still show the guest text, so the menu follows the new activity.
        controller.recreate();
        HomeActivity home = controller.get();
        ImageView menuIcon = (ImageView) home.findViewById(R.id.top_back);
        menuIcon.performClick();
        HomeScreen.animate();
        assertEquals(90f, menuIcon.getRotation(), 1f);
        assertEquals(home.getString(R.string.tips_un_login), ((TextView) home.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void aUsersMenuOpensFavouritesMessagesAndSettingsAndMessagesClearTheDot() throws Exception {
        TestSupport.login("13800000001", "123456");
        // Setting two unread messages before Home opens makes the top icon and the Messages item
        // start with their dot drawables.
        AppPreferences.getInstance(app).setNewMessageCount(2);
        HomeActivity home = HomeScreen.open().get();
        // The same ImageView is checked before and after Messages is clicked, to see it switch
        // from icon_notify_dot to icon_notify.
        ImageView notifyIcon = (ImageView) home.findViewById(R.id.menu_notify).findViewById(R.id.menu_icon);
        assertEquals("小明", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
        assertEquals(R.drawable.top_icon_horizontal_dot, resId((ImageView) home.findViewById(R.id.top_back)));
        assertEquals(R.drawable.icon_notify_dot, resId(notifyIcon));

        home.findViewById(R.id.menu_favor).performClick();
        assertEquals(AlbumFavorFragment.class.getCanonicalName(), nextFragment());
        home.findViewById(R.id.menu_notify).performClick();
        assertEquals(MessageFragment.class.getCanonicalName(), nextFragment());
        assertEquals(0, AppPreferences.getInstance(app).getNewMessageCount());
        assertEquals(R.drawable.icon_notify, resId(notifyIcon));
        home.findViewById(R.id.menu_setting).performClick();
        assertEquals(SettingFragment.class.getCanonicalName(), nextFragment());
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesTheApp() {
        // The shadow ActivityManager reports this single task, so its finished-and-removed flag
        // shows whether back closed the app.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(Collections.singletonList(task));
        HomeActivity home = HomeScreen.open().get();
        ShadowAppTask shadowTask = Shadow.extract(task);

        // The first press only shows the exit_notice toast. The second press comes with no clock
        // advance, so it falls inside the two-second window.
        home.onBackPressed();
        assertEquals(home.getString(R.string.exit_notice), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowTask.isFinishedAndRemoved());
        home.onBackPressed();
        assertTrue(shadowTask.isFinishedAndRemoved());
    }

    /**
     * Each call takes the next started activity off the queue, so every menu click is followed by
     * exactly one call.
     */
    private String nextFragment() {
        return shadowOf(app).getNextStartedActivity().getStringExtra("fragmentName");
    }

    /**
     * Drawables are compared by the resource id they were created from, not by instance.
     */
    private static int resId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
