/*
 * Second step of the phone-code flow: the user enters the SMS code sent to the phone from the
 * "phone" argument, plus a password when that field is shown, then submits. The resend button is
 * locked for one minute after each send. The time left is worked out from the send time in
 * SmsCodeCache, so the countdown is cancelled in onStop and rebuilt in onResume. submit validates
 * the six-digit code and the password before calling onSubmitRequested. Subclasses build their
 * request from getCode, getPassword and buildParams, and supply the request path, the titles and
 * whether the password field shows.
 */
package com.tortatix.app.picisx.ui.usercenter;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.TitleBarViews;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.ui.widget.PixEditText;
import com.tortatix.app.picisx.util.CollectionUtils;

import java.util.concurrent.TimeUnit;

public abstract class SubmitBaseFragment extends PhoneBaseFragment implements View.OnClickListener {

    /**
     * Phone number from the fragment arguments. It is used in the hint, in the resend request and
     * as the SmsCodeCache key.
     */
    protected String phone;

    private EditText codeInput;
    private ImageView clearButton;
    private View editLine;
    private PixEditText passwordInput;
    private Button resendButton;
    private Button submitButton;
    private TextView hintText;

    /**
     * The running resend countdown, or null when none is running or it has been cancelled.
     */
    private CountDownTimer countDownTimer;
    /**
     * Both flags start true, so submit stays disabled until the code and password have text,
     * unless a subclass calls setSubmitEnabled.
     */
    protected boolean codeEmpty = true;
    protected boolean passwordEmpty = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            phone = getArguments().getString("phone");
        }
        View root = inflater.inflate(R.layout.fragment_submit, container, false);
        codeInput = (EditText) root.findViewById(R.id.input_code);
        clearButton = (ImageView) root.findViewById(R.id.img_delete);
        editLine = root.findViewById(R.id.edit_line);
        passwordInput = (PixEditText) root.findViewById(R.id.input_pass);
        resendButton = (Button) root.findViewById(R.id.btn_send_code);
        submitButton = (Button) root.findViewById(R.id.btn_submit);
        hintText = (TextView) root.findViewById(R.id.text_hint);

        passwordInput.setImageVisible(false);
        setupListeners();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A zero delay makes startCountDown work out the remaining lock from the cached send time,
        // which restores the countdown when the fragment comes back.
        startCountDown(0);
    }

    private void setupListeners() {
        // Lights the underline if the code field already has focus, since the focus listener only
        // reacts to later changes.
        if (codeInput.isFocused()) {
            editLine.setEnabled(true);
        }

        if (!TextUtils.isEmpty(phone)) {
            // The hint names the phone the code was sent to; without a phone argument it keeps the
            // text from the layout.
            hintText.setText(String.format(getString(R.string.has_send_to), phone));
        }

        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                editLine.setEnabled(hasFocus);
                // The clear icon shows only while the code field has focus and holds text.
                clearButton.setVisibility(hasFocus && !TextUtils.isEmpty(codeInput.getText()) ? View.VISIBLE : View.GONE);
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                codeEmpty = TextUtils.isEmpty(codeInput.getText().toString());
                // After each edit the clear icon follows whether the code is empty, and the submit
                // button is refreshed.
                clearButton.setVisibility(codeEmpty ? View.GONE : View.VISIBLE);
                updateSubmitButton();
            }
        });

        passwordInput.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                passwordEmpty = TextUtils.isEmpty(passwordInput.getText());
                updateSubmitButton();
            }
        });

        submitButton.setText(getSubmitTextResId());
        resendButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // Called after every listener is set, so subclasses can adjust the views, for example the
        // password visibility.
        onListenersBound();
    }

    protected abstract void onListenersBound();

    protected void updateSubmitButton() {
        // Also drops the error kept from the last failed validation, since any edit starts afresh.
        submitButton.setEnabled(!codeEmpty && !passwordEmpty);
        errorView = null;
        errorMessage = null;
    }

    // A non-positive delay means: resume from the time the last code was sent to this phone.
    private void startCountDown(long delayTime) {
        if (delayTime <= 0) {
            // Remaining lock = one minute + send time − now, in nanoseconds. A send 20 s ago gives
            // 60 − 20 = 40 s, so the timer runs for 40000 ms.
            delayTime = TimeUnit.MINUTES.toNanos(1L) + SmsCodeCache.getInstance(getActivity()).getSendTime(phone) - System.nanoTime();
        }
        // If a minute or more has passed since the send, the button is freed at once and the
        // phone's cache entry is removed.
        if (delayTime <= 0) {
            SmsCodeCache.getInstance(getActivity()).remove(phone);
            resendButton.setEnabled(true);
            resendButton.setText(R.string.resend_code);
        } else {
            resendButton.setEnabled(false);
            // Ticks every second, and each tick shows the whole seconds left, truncated, so 39500
            // ms left shows 39.
            countDownTimer = new CountDownTimer(TimeUnit.NANOSECONDS.toMillis(delayTime), TimeUnit.SECONDS.toMillis(1)) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Text updates are skipped once the fragment is detached or its activity is
                    // gone or finishing.
                    if (!isDetached() && getActivity() != null && !getActivity().isFinishing()) {
                        resendButton.setText(String.format(getString(R.string.resend_code_late), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
                    }
                }

                @Override
                public void onFinish() {
                    if (!isDetached()) {
                        resendButton.setEnabled(true);
                        resendButton.setText(R.string.resend_code);
                    }
                }
            };
            countDownTimer.start();
        }
    }

    @Override
    protected void onEvent(Object object) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_send_code:
                codeInput.requestFocus();
                break;
            case R.id.img_delete:
                codeInput.setText("");
                clearButton.setVisibility(View.GONE);
                break;
            case R.id.btn_send_code:
                resendCode();
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    private void submit() {
        // The code must be exactly six digits: "123456" passes, "12345" or "12a456" fails with
        // error_code, and an empty code fails with error_code_empty.
        boolean valid = validateCode();
        if (valid && passwordInput.getVisibility() == View.VISIBLE) {
            // The password is checked only after the code passes, and only when the field is
            // shown. An empty or null message from checkPassword means it is valid.
            errorMessage = CollectionUtils.checkPassword(getActivity(), passwordInput.getText());
            valid = TextUtils.isEmpty(errorMessage);
            if (!valid) {
                errorView = passwordInput;
            }
        }
        if (valid) {
            onSubmitRequested();
        } else {
            // On failure the offending field takes focus and its message is shown as a toast.
            if (errorView != null) {
                errorView.requestFocus();
            }
            if (!TextUtils.isEmpty(errorMessage)) {
                showToast(errorMessage);
            }
        }
    }

    protected abstract void onSubmitRequested();

    private void resendCode() {
        // Posts the phone under "mobile" with no response type or callback. It then records the
        // send time and restarts the full one-minute lock without waiting for the reply.
        ApiClient.getInstance(getActivity()).
                post(this, getRequestPath(),
                        new FormEncodingBuilder().add("mobile", phone).build(),
                        null, null, false, "sendCode" + phone);
        SmsCodeCache.getInstance(getActivity()).recordSend(phone);
        startCountDown(TimeUnit.MINUTES.toNanos(1L));
    }

    protected abstract String getRequestPath();

    protected String getCode() {
        return codeInput.getText().toString();
    }

    protected String getPassword() {
        return passwordInput.getText();
    }

    /**
     * Starts a form with the code under "vcode"; callers can add more fields to the returned
     * builder.
     */
    protected FormEncodingBuilder buildParams() {
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("vcode", codeInput.getText().toString());
        return params;
    }

    private boolean validateCode() {
        String code = codeInput.getText().toString();
        return validateField(code, codeInput, getString(R.string.error_code_empty), "^\\d{6}$", getString(R.string.error_code));
    }

    @Override
    public void onStop() {
        // The timer is cancelled before the fragment stops, and onResume rebuilds it from the
        // cached send time.
        cancelCountDown();
        super.onStop();
    }

    public void cancelCountDown() {
        // Setting the reference to null after cancelling makes repeated calls harmless.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void setupTopBar(TitleBarViews views) {
        views.titleText.setText(getTitleResId());
    }

    protected abstract int getTitleResId();

    protected abstract int getSubmitTextResId();

    /**
     * A hidden password field is skipped by the password check in submit.
     */
    protected void setPasswordVisible(boolean visible) {
        passwordInput.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setSubmitEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
    }
}
