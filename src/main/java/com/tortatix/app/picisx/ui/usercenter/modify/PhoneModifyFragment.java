/*
 * First step of changing the account's phone number. The user enters the current and the new
 * number, 11 digits each. The current number must equal the mobile stored for the local user.
 * Submitting asks "usr/send_chmobile_sms" to text a code to the new number, records the send in
 * SmsCodeCache, then opens ChangePhoneSubmitFragment with the new number under "phone". Contacts
 * loaded by the base class become suggestions for the new-number input. The typed current number
 * is kept in lastPhone and restored on resume.
 */
package com.tortatix.app.picisx.ui.usercenter.modify;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.TitleBarViews;
import com.tortatix.app.picisx.core.user.UserManager;
import com.tortatix.app.picisx.core.lifecycle.SwipeTopBarTemplateActivity;
import com.tortatix.app.picisx.net.ApiCallback;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResponse;
import com.tortatix.app.picisx.ui.usercenter.PhoneBaseFragment;
import com.tortatix.app.picisx.ui.usercenter.SmsCodeCache;
import com.tortatix.app.picisx.ui.widget.PixEditText;
import com.tortatix.app.picisx.ui.widget.PlaceholderDrawable;

public class PhoneModifyFragment extends PhoneBaseFragment {

    /**
     * Passed to the intent that opens the code-entry screen.
     */
    private static final String TAG = PhoneModifyFragment.class.getSimpleName();

    private PixEditText newPhoneInput;
    private Button submitButton;
    /**
     * Set when a code is requested. onResume puts it back into the current-number input, for
     * example after returning from the code-entry screen.
     */
    private String lastPhone;

    /**
     * Both flags start true, so the submit button stays disabled until both inputs have text.
     */
    private boolean oldPhoneEmpty = true;
    private boolean newPhoneEmpty = true;

    @Override
    protected void setupTopBar(TitleBarViews views) {
        views.titleText.setText(R.string.login_phone);
    }

    @Override
    protected void onDataLoaded(Object data) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_modify_phone, container, false);

        // phoneInput is the inherited field that the base class's validation works on.
        phoneInput = (PixEditText)layout.findViewById(R.id.input_old_phone);
        newPhoneInput = (PixEditText)layout.findViewById(R.id.input_new_phone);
        phoneInput.setImageDrawable(new PlaceholderDrawable(getActivity()));
        newPhoneInput.setImageDrawable(new PlaceholderDrawable(getActivity()));
        submitButton = (Button)layout.findViewById(R.id.btn_submit);
        // The 11-character limit matches the "^\d{11}$" pattern used by both validators.
        phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        newPhoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

        bindListeners();
        return layout;
    }

    /**
     * 绑定Text和Button监听器
     */
    private void bindListeners() {
        phoneInput.addTextWatcher(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                oldPhoneEmpty = TextUtils.isEmpty(phoneInput.getText());
                updateSubmitButton();
            }
        });

        newPhoneInput.addTextWatcher(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                newPhoneEmpty = TextUtils.isEmpty(newPhoneInput.getText());
                updateSubmitButton();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When validation fails, the validators leave errorView and errorMessage set, so
                // focus and a toast can point at the offending field.
                if (validateInputs()) {
                    requestSmsCode();
                } else {
                    if (errorView != null) {
                        errorView.requestFocus();
                    }
                    if (!TextUtils.isEmpty(errorMessage)) {
                        showToast(errorMessage);
                    }
                }
            }
        });
    }

    /**
     * 更新申请码按钮状态
     */
    private void updateSubmitButton() {
        // Enabled only when neither input is empty. Any edit also drops the previous error, so a
        // stale message is not shown on the next press.
        submitButton.setEnabled(!(oldPhoneEmpty || newPhoneEmpty));
        errorView = null;
        errorMessage = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(lastPhone)) {
            phoneInput.setText(lastPhone);
        }
    }

    @Override
    protected boolean validatePhone() {
        // Passes the empty-input message and, for text that does not match eleven digits, a
        // "current phone" message.
        return validateField(phoneInput.getText(), phoneInput, getString(R.string.error_phone_empty),
                "^\\d{11}$", getString(R.string.error_input_current_phone));
    }

    /**
     * 检查输入
     */
    private boolean validateInputs() {
        // Checks run in order: format of the current number, format of the new number, then
        // whether the current number equals the stored mobile. The first failure stops the chain.
        boolean success = validatePhone();
        if (success) {
            success = validateNewPhone();
        }
        // Two well-formed numbers still fail here when the first differs from the stored mobile,
        // and the error is reported on the current-number field.
        if (success && !phoneInput.getText().equals(UserManager.getInstance(getActivity()).getUser().mobile)) {
            success = false;
            errorView = phoneInput;
            errorMessage = getString(R.string.error_input_current_phone);
        }
        return success;
    }

    /**
     * 检查新手机号
     */
    private boolean validateNewPhone() {
        return validateField(newPhoneInput.getText(), newPhoneInput, getString(R.string.error_phone_empty), "^\\d{11}$",
                getString(R.string.error_input_new_phone));
    }

    /**
     * 向服务端申请短信验证码
     */
    private void requestSmsCode() {
        showLoading(getString(R.string.verifying), true);
        // Remembered before the request, so the field can be refilled however the request ends.
        lastPhone = phoneInput.getText();
        final String newPhone = newPhoneInput.getText();

        // Only the new number is sent, so the code goes to the number being switched to.
        RequestBody form = new FormEncodingBuilder()
                .add("mobile", newPhone)
                .build();
        ApiClient.getInstance(getActivity()).request(this, "usr/send_chmobile_sms", form, new TypeToken<ApiResponse<Object>>() {
        }, new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                hideLoading();
                Bundle args = new Bundle();
                args.putString("phone", newPhone);
                // Records the send for the new number before the code-entry screen opens.
                SmsCodeCache.getInstance(getActivity()).recordSend(newPhone);
                startActivity(SwipeTopBarTemplateActivity.createIntent(getActivity(), ChangePhoneSubmitFragment.class, true, TAG, args));
            }

            @Override
            public boolean onError(int code, String msg) {
                hideLoading();
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Contact loading is started once the activity exists. Results arrive in onAdapterReady.
        loadContacts();
    }

    @Override
    protected void onAdapterReady(ArrayAdapter<String> adapter) {
        super.onAdapterReady(adapter);
        // Suggestions are attached to the new-number input as well as to whatever the base class
        // sets up.
        newPhoneInput.setAdapter(adapter);
    }
}
