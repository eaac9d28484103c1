/*
 * Submits a new password for a logged-in user who has requested a change-password SMS code,
 * building on SubmitBaseFragment, which supplies the form parameters, loading dialog and
 * countdown. The overrides set the title, button text and SMS path, and onSubmitRequested adds the
 * encrypted password and posts everything to usr/ch_pwd.
 */
package com.tortatix.app.picisx.ui.usercenter.pass;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.util.CollectionUtils;
import com.tortatix.app.picisx.net.ApiCallback;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResponse;
import com.tortatix.app.picisx.ui.usercenter.SubmitBaseFragment;

/**
 * 验证码
 */
public class ChangePassSubmitFragment extends SubmitBaseFragment {
	
    @Override
    protected void onListenersBound() {

    }
    
	@Override
	protected int getTitleResId() {
		return R.string.change_pass;
	}
	
	@Override
	protected int getSubmitTextResId() {
		return R.string.confirm_change;
	}

	@Override
	protected String getRequestPath() {
		// This is the same SMS path that AccountSettingFragment.sendChangePassSms requests just
		// before it opens this fragment.
		return "usr/send_chpwd_sms";
	}

	@Override
	protected void onSubmitRequested() {
		showLoading(getString(R.string.loading), false);
		FormEncodingBuilder paramMap = buildParams();
		// The password goes out only in encrypted form, and this submit adds no mobile field of
		// its own, unlike the reset and register submits.
		paramMap.add("password", CollectionUtils.encrypt(getPassword()));
		ApiClient.getInstance(getActivity()).requestWithFlag(this, "usr/ch_pwd", paramMap.build(),
                new TypeToken<ApiResponse<Object>>() {
                }, new ApiCallback<Object>() {

                    @Override
                    public void onSuccess(Object data) {
                        // The countdown is cancelled before the host activity is finished, so no
                        // timer outlives the screen.
                        showToast(R.string.suc_change_pass);
                        dismissLoading();
                        cancelCountDown();
                        getActivity().finish();
                    }

                    @Override
                    public boolean onFailure(int resultCode, String resultMsg) {
                        dismissLoading();
                        // Returning false means the failure is not marked as handled here, unlike
                        // the already-registered case in RegisterSubmitFragment.
                        return false;
                    }

                }, true);
	}

}
