/*
 * First step of a phone-code flow: the user types a phone number, accepts the agreement and asks
 * for an SMS code. The send button is enabled only while the phone field has text and the
 * agreement box is checked. sendCode validates the number and posts it as "mobile" to the
 * subclass's request path. On success it records the send time in SmsCodeCache and passes the
 * phone in a Bundle to onSendSuccess. Subclasses supply the path, the title and what happens after
 * a successful send.
 */
package com.tortatix.app.picisx.ui.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.TitleBarViews;
import com.tortatix.app.picisx.net.ApiCallback;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResponse;
import com.tortatix.app.picisx.ui.web.CommonWebViewActivity;
import com.tortatix.app.picisx.ui.widget.PixEditText;
import com.tortatix.app.picisx.ui.widget.PlaceholderDrawable;

public abstract class SendCodeBaseFragment extends PhoneBaseFragment {
    private Button sendCodeButton;
    private CheckBox agreementCheck;
    private TextView agreementText;
    private TextView privacyText;
    /**
     * Starts true, so the send button stays disabled until the phone field has text.
     */
    private boolean phoneEmpty = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_send_code, container, false);
        phoneInput = (PixEditText) root.findViewById(R.id.input_phone);
        sendCodeButton = (Button) root.findViewById(R.id.btn_send_code);
        agreementCheck = (CheckBox) root.findViewById(R.id.checked_agreement);
        agreementText = (TextView) root.findViewById(R.id.text_agreement);
        privacyText = (TextView) root.findViewById(R.id.text_privacy_policy);

        // Tapping anywhere on the agreement row toggles the checkbox, the same as tapping the
        // agreement text.
        root.findViewById(R.id.layout_check_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreementCheck.toggle();
            }
        });

        phoneInput.setImageDrawable(new PlaceholderDrawable(getActivity()));
        // Caps input at 11 characters, the exact length validatePhone requires.
        phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        bindListeners();
        return root;
    }

    private void bindListeners() {
        phoneInput.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The empty flag is recomputed and the button refreshed both before and after each
                // edit.
                phoneEmpty = TextUtils.isEmpty(phoneInput.getText());
                updateSendButton();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                phoneEmpty = TextUtils.isEmpty(phoneInput.getText());
                updateSendButton();
            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSendButton();
            }
        });
        agreementText.setOnClickListener(this::toggleAgreement);
        // The privacy text opens the terms page in the app's web view.
        privacyText.setOnClickListener(this::openAgreement);
    }

    final void toggleAgreement(View view) {
        agreementCheck.toggle();
    }

    private void openAgreement(View view) {
        startActivity(CommonWebViewActivity.createIntent(getActivity(), "http://cdn.static.example/default/tos.html"));
    }

    private void sendCode() {
        if (validatePhone()) {
            final String phone = phoneInput.getText();
            showLoading(getString(R.string.loading), false);
            // Posts the number form-encoded under "mobile" to the path the subclass returns.
            ApiClient.getInstance(getActivity()).post(this,
                    getRequestPath(),
                    new FormEncodingBuilder().add("mobile", phone).build(),
                    new TypeToken<ApiResponse<Object>>() {
                    },
                    new ApiCallback<Object>() {

                        @Override
                        public void onSuccess(Object result) {
                            dismissLoading();
                            // Records the send time for this phone, so that SubmitBaseFragment can
                            // resume its one-minute resend lock from it.
                            SmsCodeCache.getInstance(getActivity()).recordSend(phone);
                            Bundle data = new Bundle();
                            // The "phone" key matches the argument SubmitBaseFragment reads in
                            // onCreateView.
                            data.putString("phone", phoneInput.getText());
                            onSendSuccess(data);
                        }

                        @Override
                        public boolean onFailure(int statusCode, String errorMessage) {
                            dismissLoading();
                            // On failure this callback only dismisses the loading dialog and
                            // returns false to ApiClient.
                            return false;
                        }
                    }, false, "sendCode" + phone);
        } else {
            // validatePhone left the failing field and message in errorView and errorMessage, and
            // they are shown here.
            if (errorView != null) {
                errorView.requestFocus();
            }
            if (!TextUtils.isEmpty(errorMessage)) {
                showToast(errorMessage);
            }
        }
    }

    private void updateSendButton() {
        sendCodeButton.setEnabled(!phoneEmpty && agreementCheck.isChecked());
        // Any change to the phone field or the checkbox drops the error kept from the last failed
        // validation.
        errorView = null;
        errorMessage = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads contacts for phone suggestions, then clears SmsCodeCache so that no earlier send
        // time carries into this flow.
        loadContacts();
        SmsCodeCache.getInstance(getActivity()).clear();
    }

    @Override
    protected void setupTopBar(TitleBarViews views) {
        // views is null-checked before the title and style are applied.
        if (views != null) {
            views.titleText.setText(getTitleResId());
            views.applyStyle();
        }
    }

    @Override
    protected void onEvent(Object object) {
        super.onEvent(object);
    }

    protected abstract void onSendSuccess(Bundle bundle);

    protected abstract String getRequestPath();

    protected abstract int getTitleResId();
}
