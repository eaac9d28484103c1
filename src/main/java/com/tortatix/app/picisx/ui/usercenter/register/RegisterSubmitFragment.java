/*
 * Completes phone registration. onSubmitRequested posts the mobile, the encrypted password and the
 * base parameters to acc/register, stores the returned user as pending and keeps its token.
 * fetchUserInfo then loads usr/info and logs that profile in with loginType 4 and the registration
 * token. The token field links the two requests and lets a later already-registered reply go
 * straight to the profile fetch. Leaving the screen always clears the pending user.
 */
package com.tortatix.app.picisx.ui.usercenter.register;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.util.CollectionUtils;
import com.tortatix.app.picisx.util.event.BusEvent;
import com.tortatix.app.picisx.util.event.EventBus;
import com.tortatix.app.picisx.core.user.UserManager;
import com.tortatix.app.picisx.model.User;
import com.tortatix.app.picisx.net.ApiCallback;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResponse;
import com.tortatix.app.picisx.net.ResultCode;
import com.tortatix.app.picisx.ui.usercenter.SubmitBaseFragment;
import com.tortatix.app.picisx.ui.usercenter.setting.UserInfoCompleteActivity;

/**
 * 注册验证码
 */
public class RegisterSubmitFragment extends SubmitBaseFragment {

	/**
	 * Token from the most recent successful acc/register reply in this fragment; it stays null
	 * until one arrives and is never reset.
	 */
	private String token;

    @Override
    protected void onListenersBound() {

    }

	@Override
	protected int getTitleResId() {
		return R.string.register_phone;
	}

	@Override
	protected int getSubmitTextResId() {
		return R.string.submit;
	}

	@Override
	protected String getRequestPath() {
		return "acc/send_reg_sms";
	}

	// 请求注册操作（请求后会自动登录，只是登录状态为4）
	@Override
	protected void onSubmitRequested() {
		showLoading(getString(R.string.loading), false);
		FormEncodingBuilder paramMap = buildParams();
		paramMap.add("mobile", phone);
		paramMap.add("password", CollectionUtils.encrypt(getPassword()));
        ApiClient.getInstance(getActivity()).requestWithFlag(this, "acc/register", paramMap.build(),
                new TypeToken<ApiResponse<User>>() {
                }, new ApiCallback<User>() {
                    @Override
                    public void onSuccess(User user) {
                        //token换成登录之后的token
                        if (user != null) {
                            // If the reply carries no user, token keeps any earlier value and
                            // fetchUserInfo below still runs with it, possibly null.
                            UserManager.getInstance(getActivity()).setPendingUser(user);
                            token = user.token;
                        }
                        fetchUserInfo(token);
                    }

                    @Override
                    public boolean onFailure(int resultCode, String resultMsg) {
                        // Error_registered counts as recoverable only when this fragment already
                        // holds a token. Example: a first submit succeeds but its usr/info fetch
                        // fails; a second submit then gets Error_registered and reuses that token
                        // instead of showing the error.
                        if (resultCode == ResultCode.Api.Error_registered.code && !TextUtils.isEmpty(token)) {
                            dismissLoading();
                            fetchUserInfo(token);
                            // true marks this failure as handled, since the flow continues through
                            // fetchUserInfo.
                            return true;
                        } else {
                            dismissLoading();
                            return false;
                        }
                    }

                }, true);
	}
	
	/**
	 * The token parameter shadows the field, and the final copy is what the callback writes into
	 * the user. This request is sent with request rather than requestWithFlag.
	 */
	private void fetchUserInfo(final String token) {
		//获取用户信息，登录type设为4，token设为注册返回的token
        ApiClient.getInstance(getActivity()).request(this, "usr/info", new FormEncodingBuilder().build(),
                new TypeToken<ApiResponse<User>>() {
                }, new ApiCallback<User>() {

                    @Override
                    public void onSuccess(User user) {
                    	dismissLoading();
                    	showToast(R.string.oauth_complete);
                        // Whatever loginType and token the usr/info reply carried are replaced
                        // with 4 and the registration token before login, and 4 is the value
                        // AccountSettingFragment checks to show its phone and password rows.
                        user.loginType = 4;
                        user.token = token;
                        UserManager.getInstance(getActivity()).login(user);
                        // AccountSettingFragment.onEvent refreshes its rows when it receives event
                        // type 10.
                        EventBus.getInstance().post(new BusEvent(10));
                        cancelCountDown();
                        
                        //注册成功后关闭注册页，跳到完善信息页
                        getActivity().finish();
                        // finish() only schedules the activity's end, so getActivity() is still
                        // usable for building and starting this intent.
                        startActivity(UserInfoCompleteActivity.createIntent(getActivity(), true));
                        
                    }

                    @Override
                    public boolean onFailure(int resultCode, String resultMsg) {
                        dismissLoading();
                        // UserManager.logout runs when the profile fetch fails, but token is kept,
                        // so a retry that hits Error_registered can fetch the profile again.
                        UserManager.getInstance(getActivity()).logout();
                        return false;
                    }

                });
	}

	@Override
	protected boolean onExitRequested() {
        // The pending user stored after acc/register is cleared on every exit request, and then
        // the base class decides whether to exit.
        UserManager.getInstance(getActivity()).clearPendingUser();
		return super.onExitRequested();
	}

}
