/*
 * Tests the login chooser dialog and the phone login screen. openChooser builds the account centre
 * with no user, taps its login button and returns the dialog's window view, where the social and
 * phone buttons are looked up. The social test listens on RxBus for event tags, taps login_wx and
 * then login_sina, and checks the session, the toasts and the next screen. The phone test tries a
 * short, a wrong and then the right password in turn on one screen.
 */
package com.tortatix.app.picisx.ui.usercenter.login;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.bus.RxBus;
import com.tortatix.app.picisx.bus.TaggedPair;
import com.tortatix.app.picisx.core.lifecycle.PicIsXApplication;
import com.tortatix.app.picisx.core.util.UserSession;
import com.tortatix.app.picisx.model.User;
import com.tortatix.app.picisx.ui.usercenter.Screens;
import com.tortatix.app.picisx.ui.usercenter.setting.AccountSettingActivity;
import com.tortatix.app.picisx.ui.usercenter.setting.UserInfoCompleteActivity;
import com.tortatix.app.picisx.ui.widget.PixEditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 25-27: the login chooser (social login, phone option) and the phone + password login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final TestSupport.StandIn server = new TestSupport.StandIn();
    private Application app;

    @Before
    public void setUp() throws Exception {
        PicIsXApplication.upgradeChecked = true; // no update prompt at start here
        app = RuntimeEnvironment.getApplication();
    }

    /** The chooser as a guest sees it: the account centre's login button. */
    private View openChooser() {
        AccountSettingActivity host = Robolectric.buildActivity(AccountSettingActivity.class,
                AccountSettingActivity.createIntent(app, null)).setup().get();
        host.findViewById(R.id.btn_login).performClick();
        // The dialog is shown through a fragment transaction, so the looper must run before the
        // fragment can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment chooser = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("LoginDialog");
        // The chooser's buttons live in the dialog's own window, not among the activity's views,
        // so its decor view is what gets searched.
        return chooser.getDialog().getWindow().getDecorView();
    }

    @Test
    public void socialLoginSignsInThroughUmengAndTheServer() throws Exception {
        List<Integer> events = new ArrayList<>();
        // Collects the tag of every bus event while subscribed; each event is read as a
        // TaggedPair.
        Subscription bus = RxBus.getInstance().asObservable().subscribe(e -> events.add(((TaggedPair<?>) e).getTag()));
        View chooser = openChooser();
        chooser.findViewById(R.id.login_wx).performClick();
        // login_wx gives the wx_not_install toast at once and leaves no session.
        assertEquals(app.getString(R.string.wx_not_install), Screens.toast());
        assertFalse(UserSession.getInstance(app).isLoggedIn());

        chooser.findViewById(R.id.login_sina).performClick();
        // Waits for an event tagged 10. Unsubscribing right after stops collecting before the list
        // is checked.
        TestSupport.waitFor(() -> events.contains(10));
        bus.unsubscribe();
        assertTrue(events.contains(10));
        User user = UserSession.getInstance(app).getUser();
        assertTrue(UserSession.getInstance(app).isLoggedIn());
        assertEquals(User.SINA, user.loginType);
        // The nick name must begin with the prefix wb用户; the name itself is the failure message.
        assertTrue(user.nickName, user.nickName.startsWith("wb用户"));
        assertEquals(app.getString(R.string.oauth_complete), Screens.toast());
        // a new account goes on to complete its profile
        assertEquals(UserInfoCompleteActivity.class.getName(),
                Screens.nextScreen().getComponent().getClassName());
    }

    @Test
    public void phoneOptionOpensThePhoneLogin() throws Exception {
        openChooser().findViewById(R.id.login_phone).performClick();
        // The phone option only starts PhoneLoginActivity, and nextScreen reads that intent
        // without building the screen.
        assertEquals(PhoneLoginActivity.class.getName(), Screens.nextScreen().getComponent().getClassName());
    }

    @Test
    public void phoneLoginRefusesAWrongPasswordAndAcceptsTheRightOne() throws Exception {
        Activity screen = Robolectric.buildActivity(PhoneLoginActivity.class, PhoneLoginActivity.createIntent(app)).setup().get();
        ((PixEditText) screen.findViewById(R.id.input_phone)).setText("13800000001");
        PixEditText password = (PixEditText) screen.findViewById(R.id.input_pass);
        // Three characters is refused on the device with the password_length toast, which is read
        // straight away with no wait.
        password.setText("123");
        screen.findViewById(R.id.btn_login).performClick();
        assertEquals(app.getString(R.string.password_length), Screens.toast());

        password.setText("654321");
        screen.findViewById(R.id.btn_login).performClick();
        // The count must pass 1 because the length toast already counts as one; the second toast
        // is the reply to the wrong password.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 1);
        // The exact error text of the reply must show, and no session may be made.
        assertEquals("手机号或密码错误", Screens.toast());
        assertFalse(UserSession.getInstance(app).isLoggedIn());

        password.setText("123456");
        screen.findViewById(R.id.btn_login).performClick();
        // The screen finishes on a successful login, and that is what the wait watches before the
        // session is read.
        TestSupport.waitFor(screen::isFinishing);
        User user = UserSession.getInstance(app).getUser();
        assertTrue(UserSession.getInstance(app).isLoggedIn());
        assertEquals("小明", user.nickName);
        // 4 is the phone login type, the same value phoneUser in Screens sets.
        assertEquals(4, user.loginType);
        assertEquals("13800000001", user.mobile);
    }
}
