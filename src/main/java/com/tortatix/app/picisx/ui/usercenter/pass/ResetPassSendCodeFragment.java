/*
 * First step of the forgotten-password flow: the base fragment sends the reset SMS, and
 * onSendSuccess then opens ResetPassSubmitFragment in a new UserPassActivity, passing the same
 * bundle.
 */
package com.tortatix.app.picisx.ui.usercenter.pass;

import android.content.Intent;
import android.os.Bundle;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.ui.usercenter.SendCodeBaseFragment;

/**
 * 忘记密码
 */
public class ResetPassSendCodeFragment extends SendCodeBaseFragment {

    @Override
    protected String getRequestPath() {
        // The same path ResetPassSubmitFragment.getRequestPath returns.
        return "acc/send_resetpwd_sms";
    }

    @Override
    protected void onSendSuccess(Bundle bundle) {
        // The bundle from the base class is forwarded unchanged, true asks for a preceding
        // fragment, and "reset" is its tag.
        Intent intent = UserPassActivity.buildIntentWithPreFragment(getActivity(), ResetPassSubmitFragment.class, true, "reset", bundle, UserPassActivity.class);
        startActivity(intent);
    }

    @Override
    protected int getTitleResId() {
        return R.string.find_pass;
    }

}
