/*
 * First registration step: the base fragment requests the registration SMS, and on success the
 * resulting bundle is handed to RegisterSubmitFragment in a new RegisterActivity.
 */
package com.tortatix.app.picisx.ui.usercenter.register;

import android.content.Intent;
import android.os.Bundle;

import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.ui.usercenter.SendCodeBaseFragment;

/**
 * 注册
 */
public class RegisterSendCodeFragment extends SendCodeBaseFragment {

	@Override
	protected String getRequestPath() {
		// RegisterSubmitFragment.getRequestPath returns the same path.
		return "acc/send_reg_sms";
	}

    @Override
    protected void onSendSuccess(Bundle bundle) {
        // true makes createIntentWithFragment add the hasPreFragment flag and the "register" tag
        // to this same bundle before starting the step.
        Intent intent = RegisterActivity.createIntentWithFragment(getActivity(), RegisterSubmitFragment.class, true, bundle);
        startActivity(intent);

    }

    @Override
    protected int getTitleResId() {
        return R.string.register_phone;
    }

}
