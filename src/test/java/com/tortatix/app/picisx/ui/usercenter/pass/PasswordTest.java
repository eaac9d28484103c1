/*
 * Tests resetting a forgotten password from the phone login screen and changing the password from
 * the account centre. Both follow the screens the app opens with Screens.openNext and read the SMS
 * code the server recorded with ApiServer.lastSmsCode. They fill that code in with submit and end
 * by logging in with the new password through TestSupport.login. The reset test first submits a
 * wrong code and expects the server's error toast.
 */
package com.tortatix.app.picisx.ui.usercenter.pass;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.core.lifecycle.PicIsXApplication;
import com.tortatix.app.picisx.ui.usercenter.Screens;
import com.tortatix.app.picisx.ui.usercenter.login.PhoneLoginActivity;
import com.tortatix.app.picisx.ui.usercenter.setting.AccountSettingActivity;
import com.tortatix.app.picisx.ui.usercenter.setting.AccountSettingFragment;
import com.tortatix.app.picisx.ui.widget.PixEditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 29-30: reset a forgotten password, change the password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    @Rule
    public final TestSupport.StandIn server = new TestSupport.StandIn();
    private Application app;

    @Before
    public void setUp() throws Exception {
        PicIsXApplication.upgradeChecked = true; // no update prompt at start here
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Fills in the code and the new password on a submit screen and taps submit. The result comes
     * back later, so callers wait for it.
     */
    private static void submit(Activity screen, String code, String password) {
        ((EditText) screen.findViewById(R.id.input_code)).setText(code);
        ((PixEditText) screen.findViewById(R.id.input_pass)).setText(password);
        screen.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        Activity login = Robolectric.buildActivity(PhoneLoginActivity.class, PhoneLoginActivity.createIntent(app)).setup().get();
        login.findViewById(R.id.text_forget_pass).performClick();
        Activity sendCode = Screens.openNext();
        ((PixEditText) sendCode.findViewById(R.id.input_phone)).setText("13800000002");
        ((CheckBox) sendCode.findViewById(R.id.checked_agreement)).setChecked(true);
        // The agreement box is ticked first, and sending the code then opens the next screen.
        sendCode.findViewById(R.id.btn_send_code).performClick();
        Activity submit = Screens.openNext();
        String code = ApiServer.lastSmsCode("13800000002");

        // The wrong code is whichever of 000000 and 111111 differs from the real one. If the real
        // code is 000000, then 111111 is sent, otherwise 000000, so it can never match.
        submit(submit, code.equals("000000") ? "111111" : "000000", "newpass");
        // Polls the latest toast until it is the wrong-code text.
        TestSupport.waitFor(() -> "验证码错误".equals(Screens.toast()));
        assertEquals("验证码错误", Screens.toast());

        submit(submit, code, "newpass");
        TestSupport.waitFor(submit::isFinishing);
        assertEquals(app.getString(R.string.suc_reset_pass), Screens.toast());
        // Logging in with newpass is the final check that the reset reached the server.
        TestSupport.login("13800000002", "newpass");
    }

    @Test
    public void passwordIsChangedFromTheAccountCentre() throws Exception {
        // The change flow needs a logged-in phone user first.
        Screens.phoneUser("13800000001", "123456");
        AccountSettingActivity centre = Robolectric.buildActivity(AccountSettingActivity.class,
                AccountSettingActivity.createIntent(app, null)).setup().get();
        centre.findViewById(R.id.layout_pass).performClick();
        // Runs the looper so the confirm dialog's fragment transaction commits.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment account = centre.getSupportFragmentManager().findFragmentByTag(AccountSettingFragment.class.getCanonicalName());
        // The confirm dialog is a child of AccountSettingFragment, which the activity tags with
        // its canonical class name; the dialog's own tag is the plain string
        // AccountSettingFragment.
        DialogFragment confirm = (DialogFragment) account.getChildFragmentManager().findFragmentByTag("AccountSettingFragment");
        confirm.getDialog().findViewById(R.id.btn_positive).performClick();
        Activity submit = Screens.openNext();
        // The code goes to the logged-in number, 13800000001, and may arrive after the screen
        // opens, so the test waits for it.
        TestSupport.waitFor(() -> ApiServer.lastSmsCode("13800000001") != null);

        submit(submit, ApiServer.lastSmsCode("13800000001"), "zzz999");
        TestSupport.waitFor(submit::isFinishing);
        assertTrue(submit.isFinishing());
        assertEquals(app.getString(R.string.suc_change_pass), Screens.toast());
        // The new password zzz999 must now work for 13800000001.
        TestSupport.login("13800000001", "zzz999");
    }
}
