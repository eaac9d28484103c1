/*
 * Robolectric tests that drive the favour and like toggles on the second album card of Home's
 * shown list, then check both the card and the server. Each test logs in or stays a guest, and
 * opens Home through openHome. It then clicks the card's CardCheckedLayout buttons, found through
 * button(id). The favour test reads the server's favourites list back. The like test first waits
 * for DirtyManager's queue to empty and then asks the server for gallery 2. The guest test expects
 * a login dialog and an empty queue. tearDown closes every Home opened, so none of them reacts to
 * a later test.
 */
package com.tortatix.app.picisx.ui.home;

import android.content.Context;
import android.support.v4.app.DialogFragment;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.core.sync.DirtyManager;
import com.tortatix.app.picisx.ui.widget.CardCheckedLayout;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs 7 and 8: favour and like an album from its card (the second card of 最新: gallery 2). */
@RunWith(RobolectricTestRunner.class)
public class FavorActionsTest {
    @Rule
    public final TestSupport.StandIn server = new TestSupport.StandIn();
    private HomeActivity home;

    @After
    public void tearDown() {
        HomeScreen.closeAll();
    }

    private void openHome() throws InterruptedException {
        home = HomeScreen.open().get();
        // Cards are looked up only after the shown list holds six albums, so position 1 exists
        // when button() asks for it.
        TestSupport.waitFor(() -> HomeScreen.albumCount(home) == 6);
    }

    private CardCheckedLayout button(int id) {
        // Position 1 is the second card. The card is found again on every call, because card()
        // scrolls and lets the clock run each time.
        return (CardCheckedLayout) HomeScreen.card(home, 1).findViewById(id);
    }

    @Test
    public void aUserFavoursAnAlbumAndTakesItBack() throws Exception {
        TestSupport.login("13800000002", "abc123");
        openHome();
        assertFalse(button(R.id.card_favor).isChecked());
        assertEquals("1", button(R.id.card_favor).getText());

        // After a favour, the checked state is waited for rather than asserted at once. The
        // server's favourites list must then hold gallery 2 and, after the second click, no longer
        // hold it.
        button(R.id.card_favor).performClick();
        TestSupport.waitFor(() -> button(R.id.card_favor).isChecked());
        assertEquals("2", button(R.id.card_favor).getText());
        assertTrue(HomeScreen.ids(HomeScreen.call("usr/favorites")).contains(2));

        button(R.id.card_favor).performClick();
        TestSupport.waitFor(() -> !button(R.id.card_favor).isChecked());
        assertEquals("1", button(R.id.card_favor).getText());
        assertFalse(HomeScreen.ids(HomeScreen.call("usr/favorites")).contains(2));
    }

    @Test
    public void aUsersLikeAndUnlikeReachTheServerThroughTheSyncQueue() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TestSupport.login("13800000002", "abc123");
        openHome();
        assertEquals("2", button(R.id.card_like).getText());

        // The like shows at once: the button is checked and its count goes from 2 to 3 before any
        // wait. The server reports user_zan true only once DirtyManager's size has reached zero.
        button(R.id.card_like).performClick();
        assertTrue(button(R.id.card_like).isChecked());
        assertEquals("3", button(R.id.card_like).getText());
        TestSupport.waitFor(() -> DirtyManager.getInstance(app).getSize() == 0);
        assertTrue(HomeScreen.call("pub/gallery", "gallery_id", "2").getAsJsonObject().get("user_zan").getAsBoolean());

        button(R.id.card_like).performClick();
        assertFalse(button(R.id.card_like).isChecked());
        assertEquals("2", button(R.id.card_like).getText());
        TestSupport.waitFor(() -> DirtyManager.getInstance(app).getSize() == 0);
        assertFalse(HomeScreen.call("pub/gallery", "gallery_id", "2").getAsJsonObject().get("user_zan").getAsBoolean());
    }

    @Test
    public void aGuestGetsTheLoginDialogInsteadOfAFavourOrALike() throws Exception {
        openHome();
        // Both buttons go through the same steps. Each click must add LoginDialog to the shown
        // list's child fragment manager, and the button must stay unchecked after the dialog is
        // dismissed.
        for (int id : new int[]{R.id.card_favor, R.id.card_like}) {
            button(id).performClick();
            HomeScreen.animate();
            DialogFragment login = (DialogFragment) HomeScreen.shownList(home).getChildFragmentManager()
                    .findFragmentByTag("LoginDialog");
            assertNotNull(login);
            login.dismiss();
            assertFalse(button(id).isChecked());
        }
        // A guest's clicks must leave nothing in the sync queue.
        assertEquals(0, DirtyManager.getInstance(RuntimeEnvironment.getApplication()).getSize());
    }
}
