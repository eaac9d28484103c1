/*
 * Tests the screens that change a logged-in user's phone number and profile. Each test logs in as
 * the phone user 13800000001 in setUp and then hosts one fragment in SwipeTopBarTemplateActivity
 * through open. The phone test checks that a wrong current number is stopped before any SMS code
 * is sent, then follows the code screen to the end. The profile test saves three edits and checks
 * UserSession at once. After DirtyManager empties, it checks the server's usr/info reply too.
 */
package com.tortatix.app.picisx.ui.usercenter.modify;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.core.lifecycle.PicIsXApplication;
import com.tortatix.app.picisx.core.lifecycle.SwipeTopBarTemplateActivity;
import com.tortatix.app.picisx.core.sync.DirtyManager;
import com.tortatix.app.picisx.core.util.UserSession;
import com.tortatix.app.picisx.model.User;
import com.tortatix.app.picisx.ui.usercenter.Screens;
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
import static org.junit.Assert.assertNull;

/** Jobs 31-32: change the phone number; edit nickname, gender and signature. */
@RunWith(RobolectricTestRunner.class)
public class ModifyTest {
    @Rule
    public final TestSupport.StandIn server = new TestSupport.StandIn();
    private Application app;

    @Before
    public void setUp() throws Exception {
        PicIsXApplication.upgradeChecked = true; // no update prompt at start here
        app = RuntimeEnvironment.getApplication();
        // Every test here starts logged in with login type 4, before any screen is built.
        Screens.phoneUser("13800000001", "123456");
    }

    /**
     * Builds SwipeTopBarTemplateActivity with the fragment class it should host; the last
     * createIntent argument is null.
     */
    private Activity open(Class<? extends Fragment> fragment) {
        return Robolectric.buildActivity(SwipeTopBarTemplateActivity.class,
                SwipeTopBarTemplateActivity.createIntent(app, fragment, null)).setup().get();
    }

    @Test
    public void phoneNumberIsChangedWithACodeSentToTheNewOne() throws Exception {
        Activity modify = open(PhoneModifyFragment.class);
        PixEditText current = (PixEditText) modify.findViewById(R.id.input_old_phone);
        // This is not the session's number (13800000001), so submit must stop with
        // error_input_current_phone.
        current.setText("13800000002");
        ((PixEditText) modify.findViewById(R.id.input_new_phone)).setText("13900000123");
        modify.findViewById(R.id.btn_submit).performClick();
        assertEquals(app.getString(R.string.error_input_current_phone), Screens.toast());
        // No SMS code exists for the new number, which shows the check ran before any request.
        assertNull(ApiServer.lastSmsCode("13900000123"));

        current.setText("13800000001");
        modify.findViewById(R.id.btn_submit).performClick();
        // With the right current number, submit opens the code screen, which then gets the code
        // the server recorded for the new number.
        Activity submit = Screens.openNext();
        ((EditText) submit.findViewById(R.id.input_code)).setText(ApiServer.lastSmsCode("13900000123"));
        submit.findViewById(R.id.btn_submit).performClick();
        TestSupport.waitFor(submit::isFinishing);
        assertEquals(app.getString(R.string.suc_change_phone_num), Screens.toast());
        assertEquals("13900000123", UserSession.getInstance(app).getUser().mobile);
        // Both the local session and the server must now hold the new number.
        assertEquals("13900000123", Screens.serverUser().mobile);
    }

    @Test
    public void profileEditsAreSavedAndSynced() throws Exception {
        Activity nick = open(NickNameModifyFragment.class);
        ((PixEditText) nick.findViewById(R.id.input_nick_name)).setText("新昵称");
        nick.findViewById(R.id.text_top_right).performClick();
        // Tapping the woman row saves the gender without any top-right tap, and it reads back as
        // 2.
        open(GenderModifyFragment.class).findViewById(R.id.layout_gender_woman).performClick();
        Activity signature = open(SignatureModifyFragment.class);
        ((EditText) signature.findViewById(R.id.input_signature)).setText("hello");
        signature.findViewById(R.id.text_top_right).performClick();

        // Read without a wait, so the three edits must be in the session as soon as their taps
        // return.
        User local = UserSession.getInstance(app).getUser();
        assertEquals("新昵称", local.nickName);
        assertEquals(2, local.gender);
        assertEquals("hello", local.signature);
        // The server is asked only once DirtyManager's size reaches 0, so nothing is left pending
        // when the remote values are read.
        TestSupport.waitFor(() -> DirtyManager.getInstance(app).getSize() == 0);
        User remote = Screens.serverUser();
        assertEquals("新昵称", remote.nickName);
        assertEquals(2, remote.gender);
        assertEquals("hello", remote.signature);
    }
}
