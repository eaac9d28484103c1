/*
 * Provides a phone-number and password login screen. Text watchers keep the login button enabled
 * only while both fields hold text. A tap validates the phone through the inherited validatePhone
 * and then the password, after which doLogin posts both to "acc/local_login". On success the
 * returned User is stored, and fetchUserInfo requests "usr/info", saves the session with loginType
 * 4, posts a BusEvent of type 10 and backs out of the activity. The inherited fields phoneInput,
 * errorView and errorMessage carry the validation result between validateInput and the click
 * handler.
 */
package com.tortatix.app.picisx.ui.usercenter.login;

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
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.TitleBarViews;
import com.tortatix.app.picisx.core.account.AccountSession;
import com.tortatix.app.picisx.core.account.UserManager;
import com.tortatix.app.picisx.model.User;
import com.tortatix.app.picisx.net.ApiCallback;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResponse;
import com.tortatix.app.picisx.ui.usercenter.PhoneBaseFragment;
import com.tortatix.app.picisx.ui.usercenter.pass.ResetPassSendCodeFragment;
import com.tortatix.app.picisx.ui.usercenter.pass.UserPassActivity;
import com.tortatix.app.picisx.ui.usercenter.register.RegisterActivity;
import com.tortatix.app.picisx.ui.widget.PixEditText;
import com.tortatix.app.picisx.util.CollectionUtils;
import com.tortatix.app.picisx.util.event.BusEvent;
import com.tortatix.app.picisx.util.event.EventBus;

public class LoginPhoneFragment extends PhoneBaseFragment {

    private static final String TAG = LoginPhoneFragment.class.getSimpleName();

    private TextView forgetPassView;

    private Button loginButton;
    private PixEditText passwordInput;

    /**
     * Mirror whether each field is empty; both start true to match empty fields and are changed
     * only by the text watchers.
     */
    private boolean phoneEmpty = true;
    private boolean passwordEmpty = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_login, container,
                false);
        phoneInput = (PixEditText) view.findViewById(R.id.input_phone);
        passwordInput = (PixEditText) view.findViewById(R.id.input_pass);
        loginButton = (Button) view.findViewById(R.id.btn_login);
        forgetPassView = (TextView) view.findViewById(R.id.text_forget_pass);

        //limit length
        InputFilter[] phoneFilter = new InputFilter[1];
        // The phone field is capped at 11 characters and the password at 20; the filter drops
        // typed or pasted text beyond that.
        phoneFilter[0] = new InputFilter.LengthFilter(11);
        phoneInput.setFilters(phoneFilter);
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(20);
        passwordInput.setFilters(filters);

        bindListeners();
        return view;
    }

    private void bindListeners() {
        // Only afterTextChanged acts: it re-reads the whole field, so pastes and deletions are
        // covered too.
        phoneInput.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                phoneEmpty = TextUtils.isEmpty(phoneInput.getText());
                updateLoginButton();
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
                updateLoginButton();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a failed check, focus moves to the field that validation marked and its
                // message is toasted. Either may be null, and is then skipped.
                if (validateInput()) {
                    doLogin();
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
        forgetPassView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Tells the reset-password flow that it was opened from the login screen.
                bundle.putString("tagPreFragment", "login");
                startActivity(UserPassActivity.createIntentWithFragment(getActivity(), ResetPassSendCodeFragment.class, bundle,
                        UserPassActivity.class));
            }
        });
    }

    /**
     * The button needs both flags false; for example, phone "1" with an empty password keeps it
     * disabled.
     */
    private void updateLoginButton() {
        loginButton.setEnabled(!phoneEmpty && !passwordEmpty);

        /*
        * validation error, set again when the button is clicked
        */
        errorView = null;
        errorMessage = null;
    }

    /**
     * The password is checked only after the phone passes, so errorView and errorMessage describe
     * the first failure only. An empty message from validatePassword means the password is valid.
     */
    private boolean validateInput() {
        boolean pass = validatePhone();
        if (pass) {
            errorMessage = CollectionUtils.validatePassword(getActivity(), passwordInput.getText());
            pass = TextUtils.isEmpty(errorMessage);
            if (!pass) {
                errorView = passwordInput;
            }
        }
        return pass;
    }

    private void doLogin() {
        // Shown before the request; each success and failure path below hides it again.
        showLoading(getString(R.string.oauthing), true);

        String phone = phoneInput.getText();
        String pass = passwordInput.getText();
        RequestBody body = new FormEncodingBuilder()
                .add("mobile", phone)
                .add("password", CollectionUtils.encryptPassword(pass))
                .build();
        ApiClient.getInstance(getActivity())
                .request(this, "acc/local_login",
                        body, new TypeToken<ApiResponse<User>>() {
                        },
                        new ApiCallback<User>() {
                            @Override
                            public void onSuccess(User user) {
                                // Stored before the profile request; fetchUserInfo's onFailure
                                // clears it again.
                                UserManager.getInstance(getActivity()).setUser(user);
                                fetchUserInfo(user.getToken());
                            }

                            @Override
                            public boolean onFailure(int errorCode, String msg) {
                                hideLoading();
                                return false;
                            }
                        }
                );
    }

    /**
     * Second step of phone login: the profile from "usr/info" gets the login token and loginType 4
     * copied onto it, because that response becomes the stored user.
     */
    private void fetchUserInfo(final String token) {
        ApiClient.getInstance(getActivity())
                .request(this, "usr/info", new FormEncodingBuilder().build(),
                        new TypeToken<ApiResponse<User>>() {
                        }, new ApiCallback<User>() {

                            @Override
                            public void onSuccess(User user) {
                                hideLoading();
                                showToast(R.string.oauth_complete);
                                user.loginType = 4;
                                user.token = token;

                                AccountSession.getInstance(getActivity())
                                        .saveSession(user);
                                UserManager.getInstance(getActivity()).updateUser(user);
                                // 10: login finished
                                EventBus.getDefault().post(new BusEvent(10));
                                // Leaves the screen after posting the event; PhoneLoginActivity
                                // also finishes itself when it receives event 10.
                                getActivity().onBackPressed();
                            }

                            @Override
                            public boolean onFailure(int code, String errorMsg) {
                                hideLoading();
                                UserManager.getInstance(getActivity()).clearUser();
                                return false;
                            }
                        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the hosting activity has been created.
        loadContacts();
    }

    @Override
    protected void setupTopBar(TitleBarViews titleBarViews) {
        // The right-side title text opens registration.
        titleBarViews.titleText.setText(R.string.login_phone);
        titleBarViews.rightText.setVisibility(View.VISIBLE);
        titleBarViews.rightText.setText(R.string.register);
        titleBarViews.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoRegister();
            }
        });
    }

    private void gotoRegister() {
        startActivity(RegisterActivity.createIntent(getActivity()));
    }

    @Override
    protected void onEvent(Object event) {
        super.onEvent(event);
        if (((BusEvent) event).getType() == 10) {
        }
    }
}
