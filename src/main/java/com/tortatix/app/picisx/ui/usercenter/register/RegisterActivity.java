/*
 * Hosts the registration flow: createIntent starts it at RegisterSendCodeFragment, and
 * createIntentWithFragment opens a later step in a new RegisterActivity.
 */
package com.tortatix.app.picisx.ui.usercenter.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tortatix.app.picisx.core.lifecycle.AbstractSwipeTopBarActivity;

/**
 * 注册
 */
public class RegisterActivity extends AbstractSwipeTopBarActivity {

    public static Intent createIntent(Context context) {
        return buildIntent(context, RegisterSendCodeFragment.class, RegisterActivity.class);
    }
    
    /**
     * When needPreFragment is true, args must be non-null because the hasPreFragment flag and the
     * "register" tag are written into it. Otherwise args is passed to buildIntentWithArgs
     * untouched.
     */
    public static Intent createIntentWithFragment(Context context, Class<? extends Fragment> fragmentClass, boolean needPreFragment, Bundle args) {
        if (needPreFragment) {
            args.putBoolean("hasPreFragment", true);
            args.putString("tagPreFragment", "register");
        }
        return AbstractSwipeTopBarActivity.buildIntentWithArgs(context, fragmentClass, args, RegisterActivity.class);
    }

}
