/*
 * Robolectric tests for the favourites list hosted in TopBarTemplateActivity: listing the
 * favourite albums, opening one to swipe through them, removing favourites after confirming, and
 * keeping a card when the removal fails. Each test resets singletons, starts a local ApiServer and
 * logs in a user with two favourites. open() builds the screen and waits for a card count or the
 * empty view. cards() reads card titles in screen order, and removal always runs tapFavourOfCard
 * and then confirm(), because the confirm dialog is found by its "LogoutDialog" tag.
 */
package com.tortatix.app.picisx.ui.favor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.tortatix.app.picisx.AppStart;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.core.lifecycle.TopBarTemplateActivity;
import com.tortatix.app.picisx.ui.detail.AlbumDetailContainerActivity;
import com.tortatix.app.picisx.ui.widget.OverScrollViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;

import static com.tortatix.app.picisx.ui.detail.DetailScreens.texts;
import static com.tortatix.app.picisx.ui.detail.DetailScreens.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumFavorFragmentTest {
    /**
     * Stopped mid-test in the refusal test; tearDown stops it either way.
     */
    private ApiServer server;
    private TopBarTemplateActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        server = ApiServer.start(8090);
        // 小明 favours 海边日落 and 雪山
        TestSupport.login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the favourites as the side menu does, and waits for count cards (0: the empty view). */
    private void open(int count) throws InterruptedException {
        // A tall screen lays out every card, so views() and texts() find them all.
        RuntimeEnvironment.setQualifiers("h4000dp");
        activity = Robolectric.buildActivity(TopBarTemplateActivity.class, TopBarTemplateActivity.createIntent(
                RuntimeEnvironment.getApplication(), AlbumFavorFragment.class, new Bundle())).setup().get();
        // A count of 0 waits for the empty layout to show instead of counting cards.
        TestSupport.waitFor(() -> count == 0 ? activity.findViewById(R.id.common_empty_layout).isShown() : cards().size() == count);
    }

    private List<String> cards() {
        // texts() keeps only shown views, so cards() lists the titles visible in the list.
        return texts(activity.findViewById(R.id.album_list), R.id.card_brief);
    }

    private void tapFavourOfCard(int index) throws InterruptedException {
        // The index follows screen order among the favour buttons in the list.
        views(activity.findViewById(R.id.album_list), R.id.card_favor).get(index).performClick();
        // Waits until the confirm dialog is added, so confirm() can find it straight after.
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("LogoutDialog") != null);
    }

    private void confirm() throws InterruptedException {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("LogoutDialog");
        dialog.getDialog().findViewById(R.id.positiveButton).performClick();
    }

    @Test
    public void favouritesAreListedAndOpenTheirAlbumsToSwipeThrough() throws Exception {
        open(2);
        assertTrue(cards().containsAll(Arrays.asList("海边日落", "雪山")));
        // Tapping the second card's image starts the detail with both favourites in the pager,
        // current item 1.
        views(activity.findViewById(R.id.album_list), R.id.card_img).get(1).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlbumDetailContainerActivity.class.getName(), detail.getComponent().getClassName());
        AlbumDetailContainerActivity pages = Robolectric.buildActivity(AlbumDetailContainerActivity.class, detail).setup().get();
        OverScrollViewPager pager = (OverScrollViewPager) pages.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aFavouriteIsRemovedAfterTheConfirmAndTheLastLeavesTheEmptyView() throws Exception {
        open(2);
        // The second title is kept to check it is the one left after the first card is removed.
        String kept = cards().get(1);
        tapFavourOfCard(0);
        confirm();
        TestSupport.waitFor(() -> cards().size() == 1);
        assertEquals(Arrays.asList(kept), cards());
        tapFavourOfCard(0);
        confirm();
        TestSupport.waitFor(() -> cards().isEmpty());
        // The empty layout shows exactly the no-favourites text and the back-home text.
        assertEquals(Arrays.asList(activity.getString(R.string.no_favor), activity.getString(R.string.jump_to_home)),
                texts(activity.findViewById(R.id.common_empty_layout), 0));
        // "back home" with no Home behind it (none was opened here) just goes back
        activity.findViewById(R.id.common_empty_layout).performClick();
        assertTrue(activity.isFinishing());
        // the server has none left
        open(0);
        assertTrue(activity.findViewById(R.id.common_empty_layout).isShown());
    }

    @Test
    public void aRefusedRemovalKeepsTheCard() throws Exception {
        open(2);
        // Stopped after the list has loaded, so only the removal request fails.
        server.stop();
        ShadowToast.reset();
        tapFavourOfCard(0);
        confirm();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.net_error_retry_tips), AppStart.toastText(ShadowToast.getLatestToast()));
        // The failed removal shows the retry toast, keeps both cards and leaves the list shown.
        assertEquals(2, cards().size());
        View list = activity.findViewById(R.id.album_list);
        assertTrue(list.isShown());
    }
}
