/*
 * Follows a subscription change end to end. Home's top-right icon opens SubscribeFragment in
 * TopBarTemplateActivity, and two tag taps change the selection. Once the pending change has been
 * synced, Home rebuilds its tabs on return and the server's subscriptions match. Home is paused
 * and stopped while the subscribe screen is in front and restarted afterwards, as a real switch
 * between activities would do. tag() and selected() read the tag grid by adapter position after
 * running pending animations.
 */
package com.tortatix.app.picisx.ui.subscribe;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.tortatix.app.picisx.AppStart;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.core.lifecycle.TopBarTemplateActivity;
import com.tortatix.app.picisx.core.sync.DirtyManager;
import com.tortatix.app.picisx.ui.home.HomeActivity;
import com.tortatix.app.picisx.ui.home.HomeScreen;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the top-right icon of Home opens the subscriptions; a change rebuilds the tabs and reaches usr/sub_tags. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeFragmentTest {
    @Rule
    public final TestSupport.StandIn server = new TestSupport.StandIn();

    @After
    public void tearDown() {
        HomeScreen.closeAll();
    }

    @Test
    public void aChangedSubscriptionRebuildsTheTabsAndReachesTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Logs in first. The wait below checks that Home shows a tab from this user's
        // subscriptions before going on.
        TestSupport.login("13800000001", "123456");
        ActivityController<HomeActivity> home = HomeScreen.open();
        TestSupport.waitFor(() -> HomeScreen.tabs(home.get()).contains("美食"));

        home.get().findViewById(R.id.top_right).performClick();
        // The intent Home tried to start is taken from the shadow and used to build the subscribe
        // screen by hand.
        Intent intent = shadowOf(app).getNextStartedActivity();
        home.pause().stop();
        TopBarTemplateActivity screen = Robolectric.buildActivity(TopBarTemplateActivity.class, intent).setup().get();
        HomeScreen.animate();
        Fragment subscribe = screen.getSupportFragmentManager().findFragmentByTag(SubscribeFragment.class.getCanonicalName());
        assertNotNull("the first visit shows the tip", subscribe.getChildFragmentManager().findFragmentByTag("TipSub"));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.subscribe_list);
        assertEquals(Arrays.asList("萌宠", "风景", "美食"), selected(list));

        tag(list, 4).performClick(); // 动漫
        tag(list, 0).performClick(); // 萌宠
        // selected() walks the grid in position order, so the expected list follows grid order,
        // not tap order.
        assertEquals(Arrays.asList("风景", "美食", "动漫"), selected(list));
        // An empty DirtyManager marks the queued change as sent; only then is the screen finished.
        TestSupport.waitFor(() -> DirtyManager.getInstance(app).getSize() == 0);
        screen.finish();

        // Brings Home back to the front, which is when it must rebuild its tabs and toast
        // subscribe_updated.
        home.restart().start().resume();
        HomeScreen.animate();
        // The first tab stays fixed ahead of the subscribed tags.
        assertEquals(Arrays.asList("最新", "风景", "美食", "动漫"), HomeScreen.tabs(home.get()));
        assertEquals(app.getString(R.string.subscribe_updated), AppStart.toastText(ShadowToast.getLatestToast()));
        // Reads the server's subscription list and expects ids 2, 3 and 5 for the new selection.
        assertEquals(Arrays.asList(2, 3, 5), HomeScreen.ids(HomeScreen.call("usr/subscribes")));
    }

    private static TextView tag(RecyclerView list, int position) {
        HomeScreen.animate();
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // every tag must be on screen.
        return (TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.subscribe_tag);
    }

    /**
     * Calls tag() twice per row, each call running animations; names come back in adapter order.
     */
    private static List<String> selected(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (tag(list, i).isSelected()) {
                names.add(tag(list, i).getText().toString());
            }
        }
        return names;
    }
}
