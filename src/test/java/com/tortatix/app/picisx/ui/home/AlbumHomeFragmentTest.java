/*
 * Checks the home screen's tabs and top bar with the StandIn server rule in place. A guest gets
 * the latest tab, then the default tags; a logged-in user gets the latest tab, then the subscribed
 * tags. Two taps on the top bar scroll the shown list back to its first row. HomeScreen opens the
 * activity and reads its tabs and list, and closeAll runs after each test.
 */
package com.tortatix.app.picisx.ui.home;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 4: the tag tabs and the double tap on the top bar. */
@RunWith(RobolectricTestRunner.class)
public class AlbumHomeFragmentTest {
    @Rule
    public final TestSupport.StandIn server = new TestSupport.StandIn();

    @After
    public void tearDown() {
        HomeScreen.closeAll();
    }

    @Test
    public void aGuestSeesLatestThenTheDefaultTagsOfPubTags() throws Exception {
        HomeActivity home = HomeScreen.open().get();
        // The tags arrive with their request; more than one tab means they are in beside the
        // latest tab.
        TestSupport.waitFor(() -> HomeScreen.tabs(home).size() > 1);
        assertEquals(Arrays.asList("最新", "萌宠", "风景", "搞笑"), HomeScreen.tabs(home));
    }

    @Test
    public void aUserSeesLatestThenTheTagsOfUsrSubscribes() throws Exception {
        TestSupport.login("13800000001", "123456");
        HomeActivity home = HomeScreen.open().get();
        // Waits for a subscribed tag, then runs pending animation so the tab list is settled
        // before it is read.
        TestSupport.waitFor(() -> HomeScreen.tabs(home).contains("美食"));
        HomeScreen.animate();
        assertEquals(Arrays.asList("最新", "萌宠", "风景", "美食"), HomeScreen.tabs(home));
    }

    @Test
    public void aDoubleTapOnTheTopBarScrollsTheListBackToTheTop() throws Exception {
        HomeActivity home = HomeScreen.open().get();
        AlbumListFragment list = HomeScreen.shownList(home);
        // At least six rows are needed so that scrolling to row 5 moves the first visible row off
        // 0.
        TestSupport.waitFor(() -> list.recyclerView.getAdapter().getItemCount() >= 6);
        list.recyclerView.scrollToPosition(5);
        HomeScreen.animate();
        LinearLayoutManager layout = (LinearLayoutManager) list.recyclerView.getLayoutManager();
        View topBar = home.findViewById(R.id.app_top);

        assertTrue(layout.findFirstVisibleItemPosition() > 0);
        // Two clicks in a row make the double tap; the scroll back runs in the animate that
        // follows.
        topBar.performClick();
        topBar.performClick();
        HomeScreen.animate();
        assertEquals(0, layout.findFirstVisibleItemPosition());
    }
}
