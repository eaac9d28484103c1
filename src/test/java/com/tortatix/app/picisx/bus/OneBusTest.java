/*
 * Verifies that RxBus and EventBus reach each other's subscribers: a TaggedPair posted on RxBus
 * arrives as a BusEvent, and the reverse. Each case builds a real screen, posts on one bus, and
 * checks the screen's reaction right away with no looper idle, so delivery must happen within
 * post. Screens are destroyed at the end.
 */
package com.tortatix.app.picisx.bus;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.TestSupport;
import com.tortatix.app.picisx.core.lifecycle.TopBarTemplateActivity;
import com.tortatix.app.picisx.ui.setting.SettingFragment;
import com.tortatix.app.picisx.ui.usercenter.login.PhoneLoginActivity;
import com.tortatix.app.picisx.util.event.BusEvent;
import com.tortatix.app.picisx.util.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Events of one generation's bus name reach the receivers of the other. */
@RunWith(RobolectricTestRunner.class)
public class OneBusTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The reset also clears RxBus, so subscribers from earlier tests are gone.
        TestSupport.resetSingletons();
    }

    /** The login dialog posts TaggedPair(10) on RxBus; the phone login screen reads it as a BusEvent and closes. */
    @Test
    public void taggedPairReachesBusEventReceiver() {
        ActivityController<PhoneLoginActivity> screen =
                Robolectric.buildActivity(PhoneLoginActivity.class, PhoneLoginActivity.createIntent(app)).setup();
        // No idle follows the post, so both the delivery and finish() must happen inside the call.
        RxBus.getInstance().post(new TaggedPair(10));
        assertTrue(screen.get().isFinishing());
        screen.destroy();
    }

    /** The phone login posts BusEvent(10) through EventBus; the settings screen reads it as a TaggedPair. */
    @Test
    public void busEventReachesTaggedPairReceiver() {
        ActivityController<TopBarTemplateActivity> screen = Robolectric.buildActivity(TopBarTemplateActivity.class,
                TopBarTemplateActivity.createIntent(app, SettingFragment.class)).setup();
        Activity settings = screen.get();
        TextView account = (TextView) settings.findViewById(R.id.account);
        // Before the event, the account row shows the login label, so the change below can only
        // come from the event.
        assertEquals(app.getString(R.string.setting_login), account.getText().toString());

        EventBus.getDefault().post(new BusEvent(10));
        // The label switching to logout shows that SettingFragment received the EventBus post.
        assertEquals(app.getString(R.string.setting_logout), account.getText().toString());
        screen.destroy();
    }
}
