/*
 * Tests the share dialog opened from the first album card on Home. A WeChat share fails while no
 * WeChat package is installed and succeeds once one is; Cancel closes the dialog without a toast.
 * shareDialog() clicks the card's share icon, runs pending animations and finds the dialog by its
 * share tag in the list fragment being shown. Each step re-opens the dialog that way.
 */
package com.tortatix.app.picisx.ui.share;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.DialogFragment;

import com.tortatix.app.picisx.AppStart;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.ui.home.HomeActivity;
import com.tortatix.app.picisx.ui.home.HomeScreen;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: a card's share icon opens the share dialog, whose targets hand the album to the share service. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogFragmentTest {
    @Rule
    public final TestSupport.StandIn server = new TestSupport.StandIn();
    private HomeActivity home;

    @After
    public void tearDown() {
        // Closes every Home screen HomeScreen opened, so the next test starts without them.
        HomeScreen.closeAll();
    }

    @Test
    public void aShareToWeChatNeedsItsClientAndTheCancelButtonSharesNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        home = HomeScreen.open().get();
        // Waits for six albums to load before touching card 0.
        TestSupport.waitFor(() -> HomeScreen.albumCount(home) == 6);

        shareDialog().getView().findViewById(R.id.share_wx).performClick();
        HomeScreen.animate();
        assertEquals(app.getString(R.string.share_failed), AppStart.toastText(ShadowToast.getLatestToast()));

        // Registers a package named com.tencent.mm with the shadow package manager, after which
        // the same click must report share_success instead of share_failed.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        shadowOf(app.getPackageManager()).installPackage(weChat);
        shareDialog().getView().findViewById(R.id.share_wx).performClick();
        HomeScreen.animate();
        assertEquals(app.getString(R.string.share_success), AppStart.toastText(ShadowToast.getLatestToast()));

        // Counting toasts before Cancel shows that Cancel adds none, whatever toasts came before
        // it.
        int toasts = ShadowToast.shownToastCount();
        DialogFragment dialog = shareDialog();
        dialog.getView().findViewById(R.id.share_cancel).performClick();
        HomeScreen.animate();
        // isAdded false means the dialog fragment has been removed from its manager.
        assertFalse(dialog.isAdded());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    private DialogFragment shareDialog() {
        HomeScreen.card(home, 0).findViewById(R.id.card_share).performClick();
        HomeScreen.animate();
        return (DialogFragment) HomeScreen.shownList(home).getChildFragmentManager().findFragmentByTag("share");
    }
}
