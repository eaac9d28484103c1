/*
 * Shows the account settings screen: avatar, nickname, gender, signature, phone and password rows
 * plus a login/logout button. initViews wires each row so it acts only for a logged-in user and
 * otherwise opens the login dialog. refreshUserInfo rereads the user from UserManager on every
 * onResume and on bus events 10 and 11, filling the row descriptions. The shared user field is the
 * snapshot from the last refresh, and the change-password dialog, phone masking and avatar upload
 * all read it.
 */
package com.tortatix.app.picisx.ui.usercenter.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.util.AvatarHelper;
import com.tortatix.app.picisx.util.event.BusEvent;
import com.tortatix.app.picisx.util.event.EventBus;
import com.tortatix.app.picisx.core.TitleBarViews;
import com.tortatix.app.picisx.core.user.UserManager;
import com.tortatix.app.picisx.core.image.ImageLoader;
import com.tortatix.app.picisx.core.lifecycle.BaseActivity;
import com.tortatix.app.picisx.core.lifecycle.SwipeTopBarTemplateActivity;
import com.tortatix.app.picisx.core.lifecycle.TopBarFragment;
import com.tortatix.app.picisx.model.User;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResponse;
import com.tortatix.app.picisx.ui.usercenter.SmsCodeCache;
import com.tortatix.app.picisx.ui.usercenter.login.LoginDialogFragment;
import com.tortatix.app.picisx.ui.usercenter.login.LoginManager;
import com.tortatix.app.picisx.ui.usercenter.modify.GenderModifyFragment;
import com.tortatix.app.picisx.ui.usercenter.modify.NickNameModifyFragment;
import com.tortatix.app.picisx.ui.usercenter.modify.PhoneModifyFragment;
import com.tortatix.app.picisx.ui.usercenter.modify.SignatureModifyFragment;
import com.tortatix.app.picisx.ui.usercenter.pass.ChangePassSubmitFragment;
import com.tortatix.app.picisx.ui.widget.CommonDialogFragment;
import com.tortatix.customview.CustomDialogFragment;

public class AccountSettingFragment extends TopBarFragment implements View.OnClickListener {
    private static final String TAG = AccountSettingFragment.class.getSimpleName();

    /**
     * Built anew on each showLogoutDialog call, so its positive button captures the media for the
     * login type at that moment.
     */
    private CustomDialogFragment logoutDialog;
    /**
     * Created on first use and then reused for every later avatar choice.
     */
    private UploadAvatarChooseDialogFragment uploadAvatarDialog;
    /**
     * Built only once, so its text keeps the masked phone from its first showing even if user
     * later changes.
     */
    private CommonDialogFragment changePassDialog;
    private View avatarLayout;
    private View nickLayout;
    private View genderLayout;
    private View signatureLayout;
    private View phoneLayout;
    private View passLayout;
    private TextView loginText;
    /**
     * Snapshot taken in refreshUserInfo; its fields are read only behind an isLoggedIn check or
     * from rows shown only when logged in.
     */
    private User user;

    /**
     * Assigned in setupAvatarRow and passed to AvatarHelper.uploadAvatar when event 29 arrives.
     */
    private SimpleDraweeView avatarImage;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                             @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_account_setting, container, false);
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up changes made while the modify screens opened from
        // this fragment were in front.
        refreshUserInfo();
    }

    /**
     * Each row gets one listener attached to the row, its arrow, and its description or avatar, so
     * a tap anywhere on the row does the same thing. Every row listener checks isLoggedIn and
     * falls back to showLoginDialog.
     */
    private void initViews(View contentView) {

        loginText = (TextView) contentView.findViewById(R.id.btn_login);
        loginText.setOnClickListener(this);

        avatarLayout = setupAvatarRow(contentView, R.id.layout_avatar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance(getActivity()).isLoggedIn()) {
                    showAvatarChooser();
                } else {
                    showLoginDialog();
                }
            }
        });
        
        nickLayout = setupTextRow(contentView, R.id.layout_nick, getString(R.string.nickname), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance(getActivity()).isLoggedIn()) {
                    startActivity(SwipeTopBarTemplateActivity.createIntent(getActivity(), NickNameModifyFragment.class, null));
                } else {
                    showLoginDialog();
                }
            }
        });
        genderLayout = setupTextRow(contentView, R.id.layout_gender, getString(R.string.gender), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance(getActivity()).isLoggedIn()) {
                    startActivity(SwipeTopBarTemplateActivity.createIntent(getActivity(), GenderModifyFragment.class, null));
                } else {
                    showLoginDialog();
                }
            }
        });
        signatureLayout = setupTextRow(contentView, R.id.layout_signature, getString(R.string.signature), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance(getActivity()).isLoggedIn()) {
                    startActivity(SwipeTopBarTemplateActivity.createIntent(getActivity(), SignatureModifyFragment.class, null));
                } else {
                    showLoginDialog();
                }
            }
        });
        // Only the signature row's description is capped at two lines.
        TextView signatureText = (TextView)signatureLayout.findViewById(R.id.description);
        signatureText.setMaxLines(2);

        phoneLayout = setupTextRow(contentView, R.id.layout_phone, getString(R.string.phone_num), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance(getActivity()).isLoggedIn()) {
                    startActivity(SwipeTopBarTemplateActivity.createIntent(getActivity(), PhoneModifyFragment.class, null));
                } else {
                    showLoginDialog();
                }
            }
        });

        passLayout = setupTextRow(contentView, R.id.layout_pass, getString(R.string.change_pass), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance(getActivity()).isLoggedIn()) {
                    showChangePassDialog();
                } else {
                    showLoginDialog();
                }
            }
        });

    }

    /**
     * Reachable only from the password row, which refreshUserInfo shows only for loginType 4, so
     * user.mobile is read from that user. The positive button sends the SMS and dismisses, the
     * negative only dismisses, and both skip dismiss when the dialog is detached.
     */
    private void showChangePassDialog() {
        if (changePassDialog == null) {
            changePassDialog = new CommonDialogFragment.Builder()
                    .setTitle(getString(R.string.dialog_modify_pass_title))
                    .setContent(String.format(getString(R.string.dialog_modify_pass_content),
                                              maskPhone(user.mobile)))
                    .setCancelable(true)
                    .setPositiveButton(null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendChangePassSms();
                            if ((changePassDialog != null) && (!changePassDialog.isDetached())) {
                                changePassDialog.dismiss();
                            }
                        }
                    })
                    .setNegativeButton(null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ((changePassDialog != null) && (!changePassDialog.isDetached())) {
                                changePassDialog.dismiss();
                            }
                        }
                    })
                    .build();
        }
        // It is shown in the child fragment manager under this class's TAG each time.
        changePassDialog.show(getChildFragmentManager(), TAG);
    }

    private void showAvatarChooser() {
        if (uploadAvatarDialog == null) {
            uploadAvatarDialog = new UploadAvatarChooseDialogFragment();
        }
        // The chooser is skipped while this fragment is detached. The dialog instance is kept for
        // the next tap either way.
        if (! isDetached()) {
            uploadAvatarDialog.showChooser(getChildFragmentManager(), "", getActivity());
        }
    }

    /**
     * The SMS request has no callback, so its outcome is not awaited. The send is recorded in
     * SmsCodeCache, and ChangePassSubmitFragment opens at once with the mobile under "phone".
     */
    private void sendChangePassSms() {
        ApiClient.getInstance(getActivity()).request(this, "usr/send_chpwd_sms", new FormEncodingBuilder().build(), new TypeToken<ApiResponse<Object>>() {
        }, null);
        SmsCodeCache.getInstance(getActivity()).recordSend(user.mobile);
        Bundle bundle = new Bundle();
        bundle.putString("phone", user.mobile);
        startActivity(SwipeTopBarTemplateActivity.createIntent(getActivity(), ChangePassSubmitFragment.class, bundle));
    }

    /**
     * user is read before the login check, and when logged out every description is set to "", so
     * no user field is touched. A null signature shows the signature_not_modified text instead.
     */
    private void refreshUserInfo() {
        user = UserManager.getInstance(getActivity()).getUser();
        boolean hasLogin = UserManager.getInstance(getActivity()).isLoggedIn();
        updateLoginText();
        loadAvatar();
        setDescription(genderLayout, hasLogin ? user.getGenderStr() : "");
        setDescription(nickLayout, hasLogin ? user.nickName : "");
        setDescription(signatureLayout, hasLogin ? (user.signature == null ? getString(R.string.signature_not_modified) : user.signature) : "");
        // The phone and password rows are shown only for a logged-in user with loginType 4. Any
        // other login type, or being logged out, hides both.
        if (hasLogin) {
            // 4: 手机号登录
            if (user.loginType == 4) {
                phoneLayout.setVisibility(View.VISIBLE);
                passLayout.setVisibility(View.VISIBLE);
                setDescription(phoneLayout, maskPhone(user.mobile));
            } else {
                phoneLayout.setVisibility(View.GONE);
                passLayout.setVisibility(View.GONE);
            }
        } else {
            phoneLayout.setVisibility(View.GONE);
            passLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Besides wiring clicks, this stores the avatar view in avatarImage, which loadAvatar does not
     * use, since it looks its view up again by id.
     */
    private View setupAvatarRow(View container, @IdRes int id, View.OnClickListener listener) {
        View view = container.findViewById(id);

        final ImageView arrowImage = (ImageView) view.findViewById(R.id.img_right);
        avatarImage = (SimpleDraweeView) view.findViewById(R.id.img_avatar);

        view.setOnClickListener(listener);
        arrowImage.setOnClickListener(listener);
        avatarImage.setOnClickListener(listener);

        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Cancel, hover exit and up restore the selector arrow, and any other action, such
                // as down or move, shows the active arrow.
                if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_HOVER_EXIT
                    || event.getAction() == MotionEvent.ACTION_UP) {
                    arrowImage.setImageResource(R.drawable.selector_arrow);
                } else {
                    arrowImage.setImageResource(R.drawable.arrow_active);
                }
                // Returning false leaves the touch unconsumed, so the click listeners on the row
                // still fire.
                return false;
            }
        });

        return view;
    }

    /**
     * When logged out, an empty address is passed instead of user.avatar.
     */
    private void loadAvatar() {
        SimpleDraweeView imgAvatar = (SimpleDraweeView) avatarLayout.findViewById(R.id.img_avatar);
        if (UserManager.getInstance(getActivity()).isLoggedIn()) {
            ImageLoader.getInstance().loadImage(getActivity(), imgAvatar,
                                    user.avatar);
        } else {
            ImageLoader.getInstance().loadImage(getActivity(), imgAvatar, "");
        }
    }

    /**
     * Same wiring as setupAvatarRow, but this also sets the row title and routes clicks from the
     * description view. It returns the row so callers can later fill its description.
     */
    private View setupTextRow(View container, @IdRes int id, String title, View.OnClickListener listener) {
        View view = container.findViewById(id);
        TextView titleText = (TextView) view.findViewById(R.id.title);
        titleText.setText(title);
        final ImageView arrowImage = (ImageView) view.findViewById(R.id.img_right);
        view.setOnClickListener(listener);
        arrowImage.setOnClickListener(listener);
        view.findViewById(R.id.description).setOnClickListener(listener);
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_HOVER_EXIT
                    || event.getAction() == MotionEvent.ACTION_UP) {
                    arrowImage.setImageResource(R.drawable.selector_arrow);
                } else {
                    arrowImage.setImageResource(R.drawable.arrow_active);
                }
                return false;
            }
        });

        return view;
    }

    private void setDescription(View container, String description) {
        TextView descText = (TextView) container.findViewById(R.id.description);
        descText.setText(description);
    }

    /**
     * Keeps the first three characters and everything from index 7, replacing indexes 3 to 6 with
     * four stars: "12345678901" becomes "123****8901". A null or empty phone gives "".
     */
    private String maskPhone(String phone) {
        return TextUtils.isEmpty(phone) ? "" : phone.substring(0, 3) + "****" + phone.substring(7);
    }

    @Override
    protected void onSetupTopBar(TitleBarViews titleBarViews) {
        titleBarViews.titleView.setText(R.string.setting_account);
    }

    /**
     * Every event is cast to BusEvent. Type 10 refreshes and, when its data is Boolean true, opens
     * UserInfoCompleteActivity. Type 29 uploads the cropped avatar with the current user and
     * avatarImage. Type 11, posted by onLogoutConfirmed, only refreshes.
     */
    @Override
    protected void onEvent(Object event) {
        BusEvent busEvent = (BusEvent) event;
        switch (busEvent.getType()) {
            case 10:
                refreshUserInfo();
                Object loginEvent = busEvent.getData();
                // Non-null data is cast to Boolean, so a type-10 event must carry either null or a
                // Boolean.
                if (loginEvent != null && (Boolean) loginEvent) {
                    startActivity(UserInfoCompleteActivity.createIntent(getActivity(),true));
                }
                break;
            case 29:
                //头像裁剪完成
                AvatarHelper.uploadAvatar((BaseActivity) getActivity(), user, avatarImage);
                break;
            case 11:
                refreshUserInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the login button uses this listener, because the rows have their own anonymous
        // listeners.
        switch (v.getId()) {
            case R.id.btn_login:
                if (UserManager.getInstance(getActivity()).isLoggedIn()) {
                    showLogoutDialog();
                } else {
                    showLoginDialog();
                }
                break;
            default:
                break;
        }
    }

    private void showLoginDialog() {
        // The login dialog goes into the activity's fragment manager, not this fragment's child
        // manager.
        new LoginDialogFragment().show(getActivity().getSupportFragmentManager(), "LoginDialog");
    }

    /**
     * 第三方登出
     */
    private void showLogoutDialog() {
        // Reads the login type fresh from UserManager rather than from the user field. Types 1, 2
        // and 3 map to WEIXIN, SINA and QQ, and any other type maps to null.
        SHARE_MEDIA media;
        switch (UserManager.getInstance(getActivity()).getUser().loginType) {
            case 1:
                media = SHARE_MEDIA.WEIXIN;
                break;
            case 2:
                media = SHARE_MEDIA.SINA;
                break;
            case 3:
                media = SHARE_MEDIA.QQ;
                break;
            default:
                media = null;
                break;
        }

        // LoginManager is initialised with the activity before the dialog exists, ahead of its
        // logout call in onLogoutConfirmed.
        LoginManager.getInstance().init(getActivity());
        logoutDialog = new CustomDialogFragment.Builder(getActivity())
                .setContentLayout(R.layout.dialog_logout)
                .setNegativeButton(getActivity().getString(R.string.cancel), null)
                .setPositiveButton(getActivity().getString(R.string.confirm), (dialog, which) -> onLogoutConfirmed(media, dialog, which))
                .setCancelable(true)
                .build();
        logoutDialog.show(getFragmentManager(), "LogoutDialog");
    }

    /**
     * The local logout and event 11 come first so listeners refresh, then the dialog closes, then
     * the third-party logout runs, and finishing the activity comes last.
     */
    private void onLogoutConfirmed(SHARE_MEDIA media, DialogInterface dialog, int which) {
        UserManager.getInstance(getActivity()).logout();
        EventBus.getInstance().post(new BusEvent(11));
        logoutDialog.dismiss();
        // media is null for logins other than types 1 to 3.
        LoginManager.getInstance().logout(getActivity(), media);
        getActivity().finish();
    }

    /**
     * One button serves for both login and logout, and its text follows isLoggedIn at each
     * refresh.
     */
    private void updateLoginText() {
        if (UserManager.getInstance(getActivity()).isLoggedIn()) {
            loginText.setText(getString(R.string.setting_logout));
        } else {
            loginText.setText(getString(R.string.setting_login));
        }
    }
}
