/*
 * Hosts LoginPhoneFragment and finishes itself when a BusEvent of type 10 arrives, whichever login
 * path posted it.
 */
package com.tortatix.app.picisx.ui.usercenter.login;

import android.content.Context;
import android.content.Intent;

import com.tortatix.app.picisx.core.lifecycle.AbstractSwipeTopBarActivity;
import com.tortatix.app.picisx.util.event.BusEvent;

public class PhoneLoginActivity extends AbstractSwipeTopBarActivity {

    /**
     * LoginDialogFragment uses this intent to open phone login with LoginPhoneFragment inside this
     * activity.
     */
    public static Intent createIntent(Context context) {
        return createIntentWithFragment(context,
                LoginPhoneFragment.class, PhoneLoginActivity.class);
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // 10: login finished
        if (((BusEvent) event).getType() == 10) {
            finish();
        }
    }
}
