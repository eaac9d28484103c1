/*
 * Second step of the forgotten-password flow, opened by ResetPassSendCodeFragment:
 * SubmitBaseFragment collects the code and the new password, and onSubmitRequested posts them to
 * acc/reset_pwd. Unlike the change-password submit, it names the account by mobile number.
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
 * 忘记密码验证码
 */
public class ResetPassSubmitFragment extends SubmitBaseFragment {
	
    @Override
    protected void onListenersBound() {
        
    }
    
	@Override
	protected int getTitleResId() {
		return R.string.find_pass;
	}

	@Override
	protected int getSubmitTextResId() {
		return R.string.submit;
	}

	@Override
	protected String getRequestPath() {
		return "acc/send_resetpwd_sms";
	}

	@Override
	protected void onSubmitRequested() {
		showLoading(getString(R.string.loading), false);
		FormEncodingBuilder paramMap = buildParams();
		// phone is a field inherited from SubmitBaseFragment, and mobile tells acc/reset_pwd whose
		// password is being reset.
		paramMap.add("mobile", phone);
		// As in the other submits, only CollectionUtils.encrypt's output of the password is sent.
		paramMap.add("password", CollectionUtils.encrypt(getPassword()));
		ApiClient.getInstance(getActivity()).requestWithFlag(this, "acc/reset_pwd", paramMap.build(),
                new TypeToken<ApiResponse<Object>>() {
                }, new ApiCallback<Object>() {

                    @Override
                    public void onSuccess(Object data) {
                        // The toast appears before loading and the countdown are cleared, and the
                        // activity is finished last, ending both steps of the flow.
                        showToast(R.string.suc_reset_pass);
                        dismissLoading();
                        cancelCountDown();
                        getActivity().finish();
                    }

                    @Override
                    public boolean onFailure(int resultCode, String resultMsg) {
                        dismissLoading();
                        // false leaves the failure unhandled here, so only the loading dialog is
                        // dismissed.
                        return false;
                    }
                }, true);
	}

}
