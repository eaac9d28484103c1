/*
 * Shows a login dialog with close, WeChat, Sina and QQ buttons and turns a tap into a two-stage
 * login. A tap checks for WeChat and QQ that the client app is installed, shows a loading
 * indicator on the host BaseActivity, and asks the LoginManager singleton to authorize; the inner
 * AuthListener receives the result. On completion it reads token and user id from the returned
 * bundle, posts them as a form to the acc/login endpoint, and on success stores the returned User
 * in UserSession and posts an event on RxBus. The host activity must be a BaseActivity, since
 * every branch casts to it.
 */
package com.tortatix.app.picisx.ui.login;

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
import com.tortatix.app.picisx.bus.RxBus;
import com.tortatix.app.picisx.bus.TaggedPair;
import com.tortatix.app.picisx.core.lifecycle.BaseActivity;
import com.tortatix.app.picisx.core.util.UserSession;
import com.tortatix.app.picisx.model.User;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResult;
import com.tortatix.app.picisx.net.ResultListener;
import com.tortatix.app.picisx.ui.login.LoginManager.LoginType;
import com.tortatix.customview.util.ViewInject;
import com.tortatix.customview.util.ViewInjector;

import java.lang.ref.WeakReference;

public class LoginDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Package names looked up by the install checks below; a lookup that finds no such package
     * means the app counts as not installed.
     */
    public static final String WECHAT_PACKAGE_NAME = "com.tencent.mm";
    public static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";

    /**
     * Filled by ViewInjector in onCreateView from the ids in the annotations, and null until then.
     */
    @ViewInject(id = R.id.login_close) private ImageView closeButton;
    @ViewInject(id = R.id.login_wx) private LinearLayout wxButton;
    @ViewInject(id = R.id.login_sina) private LinearLayout sinaButton;
    @ViewInject(id = R.id.login_qq) private LinearLayout qqButton;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Transparent_Dialog);
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {
        // Inflated with no parent, so the root view's layout params are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.dialog_login, null);
        // Must run before the listeners below are set, because the button fields stay null until
        // injection.
        ViewInjector.injectViews(this, view);
        // Registers the platform handlers with the current activity each time the view is built;
        // login does nothing until this has run.
        LoginManager.getInstance().init(getActivity());

        closeButton.setOnClickListener(this);
        wxButton.setOnClickListener(this);
        sinaButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        return view;
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
        case R.id.login_close:
            this.dismiss();
            break;
        case R.id.login_wx:
            // The WeChat and QQ branches check that the client is installed and show a toast
            // instead of authorizing if it is not; the Sina branch has no such check.
            if (!isWeixinInstalled()) {
                ((BaseActivity) getActivity()).showToast(getString(R.string.wx_not_install));
            } else {
                ((BaseActivity) getActivity()).showLoading(getString(R.string.oauthing), false);
                // The loading indicator shown just before is hidden by AuthListener on error, on
                // cancel, and when the server request ends.
                LoginManager.getInstance().login(getActivity(), LoginType.WEIXIN,
                        new AuthListener(LoginType.WEIXIN, (BaseActivity) getActivity()));
            }
            break;
        case R.id.login_sina:
            ((BaseActivity) getActivity()).showLoading(getString(R.string.oauthing), false);
            LoginManager.getInstance().login(getActivity(), LoginType.SINA,
                    new AuthListener(LoginType.SINA, (BaseActivity) getActivity()));
            break;
        case R.id.login_qq:
            if (!isQqInstalled()) {
                ((BaseActivity) getActivity()).showToast(getString(R.string.qq_not_install));
            } else {
                ((BaseActivity) getActivity()).showLoading(getString(R.string.oauthing), false);
                LoginManager.getInstance().login(getActivity(), LoginType.QQ,
                        new AuthListener(LoginType.QQ, (BaseActivity) getActivity()));
            }
            break;
        default:
            break;
        }
    }

    /**
     * Asks the package manager for the WeChat package and treats NameNotFoundException as not
     * installed; with GET_UNINSTALLED_PACKAGES, a package removed but with its data kept is also
     * found and so counts as installed.
     */
    public boolean isWeixinInstalled() {
        try {
            getActivity().getPackageManager()
                    .getApplicationInfo(WECHAT_PACKAGE_NAME, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    /**
     * Same lookup as isWeixinInstalled, for the QQ package.
     */
    public boolean isQqInstalled() {
        try {
            getActivity().getPackageManager()
                    .getApplicationInfo(QQ_PACKAGE_NAME, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    /**
     * Maps the platform reported by the SDK to the provider code sent to the server: WEIXIN gives
     * "wx", SINA gives "wb", and every other value, QQ included, gives "qq".
     */
    private String mediaToProvider(SHARE_MEDIA shareMedia) {
        String providerName;
        switch (shareMedia) {
        case WEIXIN:
            providerName = "wx";
            break;
        case SINA:
            providerName = "wb";
            break;
        default:
            providerName = "qq";
            break;
        }
        return providerName;
    }

    /**
     * Receives the authorization result for one button tap. It holds the activity weakly so a late
     * callback does not keep a closed activity alive, and each UI step first checks the reference.
     * The UserSession is fetched once at construction, so a successful login is still stored after
     * the activity is gone.
     */
    private class AuthListener implements LoginCallback {
        private LoginType loginType;
        private WeakReference<BaseActivity> activityRef;
        private UserSession userSession;

        public AuthListener(LoginType loginType, BaseActivity activity) {
            this.loginType = loginType;
            this.activityRef = new WeakReference<>(activity);
            userSession = UserSession.getInstance(activity);
        }

        @Override
        public void onError(SocializeException socializeException, SHARE_MEDIA shareMedia) {
            // If the activity is already gone, an error produces no spinner change and no toast.
            if (activityRef.get() != null) {
                activityRef.get().hideLoading();
                activityRef.get().showToast(activityRef.get().getString(R.string.oauth_error));
            }
        }

        /**
         * A cancel only hides the spinner, with no message.
         */
        @Override public void onCancel(SHARE_MEDIA shareMedia) {
            if (activityRef.get() != null) {
                activityRef.get().hideLoading();
            }
        }

        @Override public void onComplete(Bundle value, SHARE_MEDIA shareMedia) {
            if (activityRef.get() != null) {
                String token = null;
                String appId = null;
                String uid = null;
                // Bundle keys are chosen by the tapped button's loginType, not by the shareMedia
                // argument; WeChat and QQ both read access_token and openid.
                switch (loginType) {
                case WEIXIN:
                    token = value.getString("access_token");
                    uid = value.getString("openid");
                    // Same id string as the one given to the WeChat handler in LoginManager.init.
                    appId = "YOUR_WECHAT_APP_ID";
                    break;
                case SINA:
                    token = value.getString("access_token");
                    // A Sina bundle may carry the token under access_key instead; for example, a
                    // bundle holding only access_key and uid still yields a token and uid.
                    if (token == null) {
                        token = value.getString("access_key");
                    }
                    uid = value.getString("uid");
                    appId = "YOUR_WEIBO_APP_KEY";
                    break;
                case QQ:
                    token = value.getString("access_token");
                    uid = value.getString("openid");
                    appId = "YOUR_QQ_APP_ID";
                    break;
                }

                // The provider code comes from the SDK's shareMedia, while appId, uid and token
                // came from loginType; both stem from the same tap.
                String provider = mediaToProvider(shareMedia);
                // Fields posted to acc/login; uid and token are whatever the bundle held under the
                // keys read above.
                RequestBody body = new FormEncodingBuilder()
                        .add("conn_provider", provider)
                        .add("conn_app_id", appId)
                        .add("conn_user_id", uid)
                        .add("conn_user_token", token)
                        .build();

                ApiClient apiClient = ApiClient.getInstance(activityRef.get());
                // The TypeToken tells ApiClient to parse the reply as an ApiResult carrying a
                // User, which the listener then receives in onSuccess.
                apiClient.request(activityRef.get(), "acc/login", body,
                        new TypeToken<ApiResult<User>>() {
                        }, new ResultListener<User>() {
                            @Override public void onSuccess(User user) {
                                // Records the platform used as 1, 2 or 3;
                                // LoginManager.mediaFromCode maps these same numbers back to
                                // WEIXIN, SINA and QQ.
                                switch (loginType) {
                                case WEIXIN:
                                    user.loginType = 1;
                                    break;
                                case SINA:
                                    user.loginType = 2;
                                    break;
                                case QQ:
                                    user.loginType = 3;
                                    break;
                                }
                                // Stored before the bus post, so any subscriber that reads
                                // UserSession when the event arrives sees the new user.
                                userSession.login(user);
                                // notify subscribers that a login happened
                                RxBus.getInstance().post(new TaggedPair(10));
                                if (activityRef.get() != null) {
                                    activityRef.get().hideLoading();
                                }
                            }

                            @Override public boolean onFailure(int errorCode, String message) {
                                if (activityRef.get() != null) {
                                    activityRef.get().hideLoading();
                                    activityRef.get().showToast(
                                            activityRef.get().getString(R.string.oauth_error));
                                }
                                return true;
                            }
                        }
                );

                // The dialog is dismissed as soon as the request is sent, not when it returns, so
                // the outcome shows only through the activity's spinner and toast.
                LoginDialogFragment.this.dismiss();
            }
        }
    }
}
