/*
 * Shows a login dialog offering phone, WEIXIN, SINA and QQ sign-in, and drives a two-step server
 * login for the platform options. A platform tap checks that the client app is installed (WEIXIN
 * and QQ only) and shows a non-cancelable loading indicator on the hosting BaseActivity. It then
 * asks LoginManager to authorize, and LoginAuthListener receives the platform's result bundle. The
 * listener posts the platform token and user id to "acc/login" and stores the returned User;
 * loginWithToken then fetches "usr/info", saves the session and posts a BusEvent of type 10. The
 * platform branches cast getActivity() to BaseActivity, so the host must be one.
 */
package com.tortatix.app.picisx.ui.usercenter.login;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.exception.SocializeException;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.account.AccountSession;
import com.tortatix.app.picisx.core.account.UserManager;
import com.tortatix.app.picisx.core.lifecycle.BaseActivity;
import com.tortatix.app.picisx.model.User;
import com.tortatix.app.picisx.net.ApiCallback;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResponse;
import com.tortatix.app.picisx.ui.login.LoginCallback;
import com.tortatix.app.picisx.util.event.BusEvent;
import com.tortatix.app.picisx.util.event.EventBus;

import java.lang.ref.WeakReference;

public class LoginDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Package names that isQqInstalled and isWechatInstalled look up through PackageManager.
     */
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * Bound in onCreateView; all five route their clicks to onClick in this fragment.
     */
    private ImageView closeButton;
    private LinearLayout phoneButton;
    private LinearLayout wxButton;
    private LinearLayout sinaButton;
    private LinearLayout qqButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog's title bar, and the window look comes from
        // R.style.Transparent_Dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Transparent_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout attributes on the root of dialog_login are not
        // resolved against a container.
        View view = inflater.inflate(R.layout.dialog_login, null);
        closeButton = (ImageView) view.findViewById(R.id.login_close);
        phoneButton = (LinearLayout) view.findViewById(R.id.login_phone);
        wxButton = (LinearLayout) view.findViewById(R.id.login_wx);
        sinaButton = (LinearLayout) view.findViewById(R.id.login_sina);
        qqButton = (LinearLayout) view.findViewById(R.id.login_qq);

        // Registers the SSO handlers each time the view is created, so the login() calls in
        // onClick find a service; login() does nothing while that service is null.
        LoginManager.getInstance().init(getActivity());

        closeButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);
        wxButton.setOnClickListener(this);
        sinaButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // The phone branch closes the dialog at once, while the platform branches leave it open
        // until LoginAuthListener.onComplete receives a result.
        switch (v.getId()) {
            case R.id.login_close:
                dismiss();
                break;
            case R.id.login_phone:
                startActivity(PhoneLoginActivity.createIntent(getActivity()));
                dismiss();
                break;
            case R.id.login_wx:
                // Without the client app, a toast is shown and the method returns before any
                // loading indicator is shown, so there is nothing to hide.
                if (!isWechatInstalled()) {
                    ((BaseActivity) getActivity()).showToast(getString(R.string.wx_not_install));
                    return;
                }
                ((BaseActivity) getActivity()).showLoading(getString(R.string.oauthing), false);
                LoginManager.getInstance().login(getActivity(), LoginManager.LoginType.WEIXIN,
                        new LoginAuthListener(LoginManager.LoginType.WEIXIN, (BaseActivity) getActivity()));
                break;
            // SINA is authorized without an installation check.
            case R.id.login_sina:
                ((BaseActivity) getActivity()).showLoading(getString(R.string.oauthing), false);
                LoginManager.getInstance().login(getActivity(), LoginManager.LoginType.SINA,
                        new LoginAuthListener(LoginManager.LoginType.SINA, (BaseActivity) getActivity()));
                break;
            case R.id.login_qq:
                if (!isQqInstalled()) {
                    ((BaseActivity) getActivity()).showToast(getString(R.string.qq_not_install));
                    return;
                }
                ((BaseActivity) getActivity()).showLoading(getString(R.string.oauthing), false);
                LoginManager.getInstance().login(getActivity(), LoginManager.LoginType.QQ,
                        new LoginAuthListener(LoginManager.LoginType.QQ, (BaseActivity) getActivity()));
                break;
        }
    }

    /**
     * Reports installed only when getApplicationInfo finds the package; otherwise
     * NameNotFoundException leaves the flag false. GET_UNINSTALLED_PACKAGES also matches an app
     * removed with its data kept.
     */
    public boolean isWechatInstalled() {
        boolean installed = false;
        try {
            getActivity().getPackageManager().getApplicationInfo(WECHAT_PACKAGE,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }
        return installed;
    }

    public boolean isQqInstalled() {
        boolean installed = false;
        try {
            getActivity().getPackageManager().getApplicationInfo(QQ_PACKAGE,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }
        return installed;
    }

    /**
     * Turns one platform's authorization result into a server login. The activity is held weakly
     * so a pending callback does not keep a finished activity alive, and activityRef is read again
     * at each use because it can be cleared between calls.
     */
    private class LoginAuthListener implements LoginCallback {

        private WeakReference<BaseActivity> activityRef;
        private LoginManager.LoginType loginType;
        private UserManager userStorage;

        public LoginAuthListener(LoginManager.LoginType loginType, BaseActivity activity) {
            this.loginType = loginType;
            this.activityRef = new WeakReference<>(activity);
            // Taken from the activity at construction, so onFailure can still clear the stored
            // user after the activity reference is gone.
            this.userStorage = UserManager.getInstance(activity);
        }

        @Override
        public void onComplete(Bundle bundle, SHARE_MEDIA platform) {
            // Results that arrive after the activity is gone or inactive are dropped before any
            // request is made.
            if (activityRef.get() == null || !activityRef.get().isActive()) {
                return;
            }
            String token;
            String uid;
            String appId;
            // Each platform puts the token and user id under its own bundle keys. SINA gives "uid"
            // and "access_token", falling back to "access_key" when that is absent. WEIXIN and QQ
            // give "openid".
            switch (loginType) {
                case SINA:
                    token = bundle.getString("access_token");
                    if (token == null) {
                        token = bundle.getString("access_key");
                    }
                    uid = bundle.getString("uid");
                    appId = "YOUR_SINA_APP_KEY";
                    break;
                case WEIXIN:
                    token = bundle.getString("access_token");
                    uid = bundle.getString("openid");
                    appId = "YOUR_WX_APP_ID";
                    break;
                case QQ:
                    token = bundle.getString("access_token");
                    uid = bundle.getString("openid");
                    appId = "YOUR_QQ_APP_ID";
                    break;
                default:
                    token = null;
                    uid = null;
                    appId = null;
                    break;
            }

            // The provider name comes from the platform the SDK reports, not from loginType; for
            // example SHARE_MEDIA.SINA yields "wb".
            String providerName = getPlatformKey(platform);
            RequestBody body = new FormEncodingBuilder()
                    .add("conn_provider", providerName)
                    .add("conn_app_id", appId)
                    .add("conn_user_id", uid)
                    .add("conn_user_token", token)
                    .build();
            // The dialog closes before the request, so the callbacks below work through the
            // activity from activityRef rather than this fragment.
            dismiss();
            ApiClient.getInstance(activityRef.get())
                    .request(activityRef.get(), "acc/login", body,
                            new TypeToken<ApiResponse<User>>() {
                            },
                            new ApiCallback<User>() {

                        @Override
                        public void onSuccess(User user) {
                            // Maps loginType to the stored number: WEIXIN 1, SINA 2, QQ 3,
                            // otherwise 4. LoginManager.toShareMedia reverses this numbering. The
                            // chosen SHARE_MEDIA is what loginWithToken passes to logout on
                            // failure.
                            SHARE_MEDIA shareMedia;
                            switch (loginType) {
                                case SINA:
                                    user.loginType = 2;
                                    shareMedia = SHARE_MEDIA.SINA;
                                    break;
                                case WEIXIN:
                                    user.loginType = 1;
                                    shareMedia = SHARE_MEDIA.WEIXIN;
                                    break;
                                case QQ:
                                    user.loginType = 3;
                                    shareMedia = SHARE_MEDIA.QQ;
                                    break;
                                default:
                                    user.loginType = 4;
                                    shareMedia = null;
                                    break;
                            }
                            // Stored before the profile request that uses user.token; if that
                            // request fails, loginWithToken's onFailure clears it again.
                            userStorage.setUser(user);
                            loginWithToken(user.token, activityRef.get(), user.loginType, shareMedia, user.isNew);
                        }

                        @Override
                        public boolean onFailure(int code, String errorMsg) {
                            // The activity may already be collected here, so only the UI calls are
                            // guarded; the stored user is cleared either way.
                            if (activityRef.get() != null) {
                                activityRef.get().hideLoading();
                                activityRef.get().showToast(activityRef.get().getString(R.string.oauth_error));
                            }
                            userStorage.clearUser();
                            return true;
                        }
                    });
        }

        @Override
        public void onError(SocializeException e, SHARE_MEDIA shareMedia) {
            if (activityRef.get() != null && activityRef.get().isActive()) {
                activityRef.get().hideLoading();
                activityRef.get().showToast(activityRef.get().getString(R.string.oauth_error));
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA shareMedia) {
            if (activityRef.get() != null && activityRef.get().isActive()) {
                activityRef.get().hideLoading();
            }
        }
    }


    /**
     * Second step of platform login: requests "usr/info" with an empty form body. On success it
     * copies the earlier type and token onto the returned User, because that profile response
     * becomes the stored user. isNew is passed on in the BusEvent so receivers can tell a newly
     * created account.
     */
    private void loginWithToken(final String token, final BaseActivity activity, final int type,
                                final SHARE_MEDIA platform, final boolean isNew) {

        // The dialog is dismissed by now, so only the activity passed in is used.
        ApiClient.getInstance(activity)
                .request(activity, "usr/info", new FormEncodingBuilder().build(),
                        new TypeToken<ApiResponse<User>>() {
                        }, new ApiCallback<User>() {

                    @Override
                    public void onSuccess(User user) {
                        activity.hideLoading();
                        activity.showToast(activity.getString(R.string.oauth_complete));
                        user.loginType = type;
                        user.token = token;

                        // The session is saved and the stored user updated before event 10 is
                        // posted, so listeners see the finished account.
                        AccountSession.getInstance(activity).saveSession(user);
                        UserManager.getInstance(activity).updateUser(user);
                        // 10: login finished
                        EventBus.getDefault().post(new BusEvent(10, isNew));
                    }

                    @Override
                    public boolean onFailure(int code, String errorMsg) {
                        // Clears the stored user and revokes the platform authorization through
                        // LoginManager.logout, which ignores a null platform.
                        activity.hideLoading();
                        UserManager.getInstance(activity).clearUser();
                        LoginManager.getInstance().logout(activity, platform);
                        return false;
                    }
                });
    }

    /**
     * Maps the SDK platform to the "conn_provider" value: QQ gives "qq", WEIXIN gives "wx" and
     * SINA gives "wb". Any other platform falls back to "qq".
     */
    private String getPlatformKey(SHARE_MEDIA platform) {
        String type;
        switch (platform) {
            case QQ:
                type = "qq";
                break;
            case WEIXIN:
                type = "wx";
                break;
            case SINA:
                type = "wb";
                break;
            default:
                type = "qq";
                break;
        }
        return type;
    }

}
