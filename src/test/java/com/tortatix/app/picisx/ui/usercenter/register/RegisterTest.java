/*
 * Tests registering a phone number. sendCode builds RegisterActivity, enters the number, checks
 * that the send button stays disabled until the terms box is ticked, and then taps it. A new
 * number goes on to the code screen, logs in and opens UserInfoCompleteActivity. A number that is
 * already registered gets the server's error toast and no new screen.
 */
package com.tortatix.app.picisx.ui.usercenter.register;

import android.app.Activity;
import android.app.Application;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.core.lifecycle.PicIsXApplication;
import com.tortatix.app.picisx.core.util.UserSession;
import com.tortatix.app.picisx.ui.usercenter.Screens;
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

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 28: register by phone, then the profile completion screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @Rule
    public final TestSupport.StandIn server = new TestSupport.StandIn();
    private Application app;

    @Before
    public void setUp() throws Exception {
        PicIsXApplication.upgradeChecked = true; // no update prompt at start here
        app = RuntimeEnvironment.getApplication();
    }

    /** Fills in the number, accepts the terms and asks for the SMS code. */
    private Activity sendCode(String mobile) {
        Activity screen = Robolectric.buildActivity(RegisterActivity.class, RegisterActivity.createIntent(app)).setup().get();
        ((PixEditText) screen.findViewById(R.id.input_phone)).setText(mobile);
        // The send button is disabled while the box is unticked, and the message states that rule.
        assertFalse("the terms must be accepted first", screen.findViewById(R.id.btn_send_code).isEnabled());
        ((CheckBox) screen.findViewById(R.id.checked_agreement)).setChecked(true);
        screen.findViewById(R.id.btn_send_code).performClick();
        return screen;
    }

    @Test
    public void registerSignsInAndOpensTheProfileCompletion() throws Exception {
        sendCode("13900000009");
        // The code screen gets the SMS code the server recorded for the same number.
        Activity submit = Screens.openNext();
        ((EditText) submit.findViewById(R.id.input_code)).setText(ApiServer.lastSmsCode("13900000009"));
        ((PixEditText) submit.findViewById(R.id.input_pass)).setText("abcdef");
        submit.findViewById(R.id.btn_submit).performClick();
        TestSupport.waitFor(() -> UserSession.getInstance(app).isLoggedIn());
        assertEquals("13900000009", UserSession.getInstance(app).getUser().mobile);
        // Registration leaves a phone login session with login type 4.
        assertEquals(4, UserSession.getInstance(app).getUser().loginType);
        assertTrue(submit.isFinishing());
        Activity complete = Screens.openNext();
        assertTrue(complete instanceof UserInfoCompleteActivity);
        // The default nick name is 用户 followed by the number's last four digits, so 13900000009
        // gives 用户0009.
        assertEquals("用户0009", ((TextView) complete.findViewById(R.id.layout_nick).findViewById(R.id.description)).getText().toString());
        // Logging in with the new password confirms the account now exists on the server.
        TestSupport.login("13900000009", "abcdef");
    }

    @Test
    public void aRegisteredNumberIsRefused() throws Exception {
        sendCode("13800000001");
        // Waits for the test's first toast, which is the server's refusal.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("该手机号已注册", Screens.toast());
        // Null because nextScreen returns null when the wait ends with no screen started.
        assertNull(Screens.nextScreen());
    }
}
