/*
 * Second step of changing the account's phone number. The new number arrives in the inherited
 * phone field, and the user enters the SMS code sent to it. Submitting posts the base form
 * parameters plus that number to "usr/ch_mobile". On success the new number is written into the
 * locally stored user, the countdown is cancelled and the activity finishes. The request path
 * reported to the base class is the same SMS endpoint that PhoneModifyFragment calls to send the
 * code.
 */
package com.tortatix.app.picisx.ui.usercenter.modify;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.user.UserManager;
import com.tortatix.app.picisx.model.User;
import com.tortatix.app.picisx.net.ApiCallback;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResponse;
import com.tortatix.app.picisx.ui.usercenter.SubmitBaseFragment;

public class ChangePhoneSubmitFragment extends SubmitBaseFragment {

    @Override
    protected void onListenersBound() {
        // This step needs only the code and the number, so the password field is hidden.
        setPasswordVisible(false);
    }

    @Override
    protected int getTitleResId() {
        return R.string.change_phone_num;
    }

    @Override
    protected int getSubmitTextResId() {
        return R.string.confirm_change;
    }

    @Override
    protected String getRequestPath() {
        return "usr/send_chmobile_sms";
    }

    @Override
    protected void onSubmitRequested() {
        showLoading(getString(R.string.loading), false);
        // Starts from the base class's form fields and adds the new number under "mobile".
        FormEncodingBuilder form = buildParams();
        form.add("mobile", phone);
        ApiClient.getInstance(getActivity()).request(this, "usr/ch_mobile", form.build(), new TypeToken<ApiResponse<Object>>() {
        }, new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                showToast(R.string.suc_change_phone_num);
                // The account keeps the new number, so the account screen shows it.
                User user = UserManager.getInstance(getActivity()).getUser();
                user.mobile = phone;
                UserManager.getInstance(getActivity()).saveUser(user);
                hideLoading();
                // Stops the resend countdown before the activity closes.
                cancelCountDown();
                getActivity().finish();
            }

            @Override
            public boolean onError(int code, String msg) {
                // On failure the loading view is dismissed so the user can submit again.
                hideLoading();
                return false;
            }
        }, true);
    }

    /**
     * 更新提交按钮状态
     */
    @Override
    protected void updateSubmitButton() {
        // Only the code gates the button, because the number is fixed by the previous screen.
        // Stale validation state is dropped whenever the input changes.
        setSubmitEnabled(!codeEmpty);
        errorView = null;
        errorMessage = null;
    }
}
