/*
 * Tests the account centre for a guest and for a phone user. openCentre builds
 * AccountSettingActivity with a null extra, and row reads the description text of a row layout.
 * The guest test expects a row tap to lead to the login dialog, and the logout test watches RxBus
 * and the session. The avatar test walks the pick, crop and upload steps by handing results back
 * through Robolectric's ShadowActivity. It then compares the avatar held in the session with the
 * server's.
 */
package com.tortatix.app.picisx.ui.usercenter.setting;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.bus.RxBus;
import com.tortatix.app.picisx.bus.TaggedPair;
import com.tortatix.app.picisx.core.lifecycle.PicIsXApplication;
import com.tortatix.app.picisx.core.util.UserSession;
import com.tortatix.app.picisx.crop.PixCropActivity;
import com.tortatix.app.picisx.ui.usercenter.Screens;
import com.tortatix.app.picisx.util.AvatarHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 33: the account centre (rows, login / logout, avatar change). */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingTest {
    @Rule
    public final TestSupport.StandIn server = new TestSupport.StandIn();
    private Application app;

    @Before
    public void setUp() throws Exception {
        PicIsXApplication.upgradeChecked = true; // no update prompt at start here
        app = RuntimeEnvironment.getApplication();
    }

    private AccountSettingActivity openCentre() {
        return Robolectric.buildActivity(AccountSettingActivity.class, AccountSettingActivity.createIntent(app, null)).setup().get();
    }

    private static String row(Activity centre, int id) {
        // Each row layout holds its value in a child TextView with the id description.
        return ((TextView) centre.findViewById(id).findViewById(R.id.description)).getText().toString();
    }

    @Test
    public void aGuestIsAskedToLogInFromEveryRow() {
        AccountSettingActivity centre = openCentre();
        assertEquals(app.getString(R.string.setting_login), ((TextView) centre.findViewById(R.id.btn_login)).getText().toString());
        // With no user, the phone row is hidden rather than shown empty.
        assertEquals(View.GONE, centre.findViewById(R.id.layout_phone).getVisibility());
        centre.findViewById(R.id.layout_nick).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a row as a guest shows the login dialog, which can be found once the looper has
        // run.
        assertNotNull(centre.getSupportFragmentManager().findFragmentByTag("LoginDialog"));
    }

    @Test
    public void aPhoneUserSeesTheAccountAndLogsOut() throws Exception {
        Screens.phoneUser("13800000001", "123456");
        AccountSettingActivity centre = openCentre();
        assertEquals("小明", row(centre, R.id.layout_nick));
        // The number is masked: the first three and last four digits stay and the middle four
        // become stars, so 13800000001 shows as 138****0001.
        assertEquals("138****0001", row(centre, R.id.layout_phone));

        List<Integer> events = new ArrayList<>();
        Subscription bus = RxBus.getInstance().asObservable().subscribe(e -> events.add(((TaggedPair<?>) e).getTag()));
        // When a user is logged in, the same button opens the LogoutDialog confirm instead.
        centre.findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) centre.getSupportFragmentManager().findFragmentByTag("LogoutDialog");
        confirm.getDialog().findViewById(R.id.positiveButton).performClick();
        // Read right after the click with no wait, so logout, the tag 11 event and finishing all
        // happen during the click.
        bus.unsubscribe();
        assertFalse(UserSession.getInstance(app).isLoggedIn());
        assertTrue(events.contains(11));
        assertTrue(centre.isFinishing());
    }

    @Test
    public void aPickedPhotoIsCroppedAndUploadedAsTheAvatar() throws Exception {
        // The avatar before the change, kept to compare against after the upload.
        String before = Screens.phoneUser("13800000001", "123456").avatar;
        AccountSettingActivity centre = openCentre();
        centre.findViewById(R.id.layout_avatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The choice dialog is the first child fragment of AccountSettingFragment.
        DialogFragment chooser = (DialogFragment) centre.getSupportFragmentManager().findFragmentByTag(
                AccountSettingFragment.class.getCanonicalName()).getChildFragmentManager().getFragments().get(0);
        ((AlertDialog) chooser.getDialog()).getListView().performItemClick(null, 1, 1);
        // Clicking list position 1, the second item, started this request, and it must carry
        // request code 4.
        ShadowActivity.IntentForResult pick = shadowOf(centre).getNextStartedActivityForResult();
        assertEquals(4, pick.requestCode);

        // This Uri is only handed on in the crop intent and compared there.
        Uri photo = Uri.fromFile(new File(app.getCacheDir(), "photo.png"));
        // Returning RESULT_OK with the Uri to the centre makes it start PixCropActivity for
        // result, with the Uri in the InputUri extra.
        shadowOf(centre).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        ShadowActivity.IntentForResult crop = shadowOf(centre).getNextStartedActivityForResult();
        assertEquals(PixCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(photo, crop.intent.getParcelableExtra("com.tortatix.app.picisx.InputUri"));

        // the crop screen (PixCropActivityTest) hands back the square it wrote
        Files.copy(getClass().getResourceAsStream("/apiserver/avatar2.png"), new File(AvatarHelper.cropPath).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // The file at AvatarHelper.cropPath was just overwritten with the test image, so the
        // centre finds a real image behind the OutputUri it is given.
        shadowOf(centre).receiveResult(crop.intent, Activity.RESULT_OK, new Intent()
                .putExtra("com.tortatix.app.picisx.OutputUri", Uri.fromFile(new File(AvatarHelper.cropPath))));
        // Waits until the session's avatar differs from the one before; String.valueOf avoids
        // calling equals on a null.
        TestSupport.waitFor(() -> !String.valueOf(before).equals(UserSession.getInstance(app).getUser().avatar));
        String after = UserSession.getInstance(app).getUser().avatar;
        assertNotEquals(before, after);
        // The server's usr/info reply must report the same avatar the session now holds.
        assertEquals(after, Screens.serverUser().avatar);
    }
}
