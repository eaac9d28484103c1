/*
 * Wraps the Umeng social service for login. init builds the service and registers QQ, Sina and
 * WeChat sign-on handlers; login maps a LoginType to a SHARE_MEDIA and starts authorization, and
 * the SDK's auth listener is adapted to LoginCallback. logout removes the stored authorization for
 * a platform, onActivityResult hands activity results to the matching handler, and mediaFromCode
 * turns a stored login number back into a platform.
 */
package com.tortatix.app.picisx.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Process-wide singleton around the social service. init must run before login, logout or
 * onActivityResult do anything, since each returns silently while the service is null.
 */
public class LoginManager {
    private static LoginManager instance;
    /**
     * Created by the first init and kept afterwards for as long as the singleton lives.
     */
    private UMSocialService socialService;

    public enum LoginType {SINA, WEIXIN, QQ}

    private LoginManager() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }

        return instance;
    }

    public void init(Activity ctx) {
        // Only the service is reused; the handlers below are built and added again on every call,
        // each time bound to the activity passed in.
        if (socialService == null) {
            socialService = UMServiceFactory.getUMSocialService("com.umeng.login");
        }

        String qqAppId = "YOUR_QQ_APP_ID";
        String qqAppKey = "YOUR_QQ_APP_KEY";
        UMQQSsoHandler qqSso = new UMQQSsoHandler(ctx, qqAppId, qqAppKey);
        qqSso.addToSocialSDK();
        // Sina is set directly on the service config, while QQ and WeChat add themselves through
        // addToSocialSDK; onActivityResult looks handlers up from this config by request code.
        socialService.getConfig().setSsoHandler(new SinaSsoHandler());

        String wxAppId = "YOUR_WECHAT_APP_ID";
        String wxSecret = "YOUR_WECHAT_APP_SECRET";
        com.umeng.socialize.weixin.controller.UMWXHandler wxSso
                = new com.umeng.socialize.weixin.controller.UMWXHandler(ctx, wxAppId, wxSecret);
        wxSso.addToSocialSDK();
    }

    /**
     * Results reach callback through authorize; while the service is null the callback is never
     * invoked, so a loading indicator shown before the call stays up.
     */
    public void login(Activity activity, LoginType type, final LoginCallback callback) {
        if (socialService != null) {
            switch (type) {
            case WEIXIN:
                authorize(activity, SHARE_MEDIA.WEIXIN, callback);
                break;
            case SINA:
                authorize(activity, SHARE_MEDIA.SINA, callback);
                break;
            case QQ:
                authorize(activity, SHARE_MEDIA.QQ, callback);
                break;
            }
        }
    }

    private void authorize(Activity activity, SHARE_MEDIA shareMedia, final LoginCallback callback) {
        if (socialService != null) {
            // Of the four listener methods, three are forwarded to LoginCallback; onStart(SHARE_MEDIA)
            // is left empty.
            socialService.doOauthVerify(activity, shareMedia, new SocializeListeners.UMAuthListener() {
                @Override public void onStart(SHARE_MEDIA shareMedia) {

                }

                @Override public void onError(SocializeException e, SHARE_MEDIA shareMedia) {
                    callback.onError(e, shareMedia);
                }

                @Override public void onComplete(Bundle bundle, SHARE_MEDIA shareMedia) {
                    callback.onComplete(bundle, shareMedia);
                }

                @Override public void onCancel(SHARE_MEDIA shareMedia) {
                    callback.onCancel(shareMedia);
                }
            });
        }
    }

    /**
     * There are two paths, chosen by socialService.getEntity().mInitialized. When it is false, the second call runs
     * only after the first reports status 200.
     */
    public void logout(final Activity activity, final SHARE_MEDIA media) {
        if (socialService != null) {
            if (!socialService.getEntity().mInitialized) {
                socialService.initEntity(activity,
                        new SocializeListeners.SocializeClientListener() {

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onComplete(int status, SocializeEntity response
                            ) {
                                // Any status other than 200 ends here: the authorization is not
                                // deleted and nothing reports the outcome.
                                if (status == 200) {

                                    socialService
                                            .deleteOauth(activity, media,
                                                    new SocializeListeners.SocializeClientListener() {
                                                        @Override
                                                        public void onStart() {

                                                        }

                                                        @Override
                                                        public void onComplete(int status, SocializeEntity response) {

                                                        }
                                                    });
                                }

                            }
                        });
            } else {
                // Both deleteOauth listeners are empty, so the caller learns nothing of the
                // result.
                socialService.deleteOauth(activity, media,
                        new SocializeListeners.SocializeClientListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onComplete(int status, SocializeEntity response) {

                            }
                        });
            }
        }
    }

    /**
     * 回掉页面记得调用 UMSocialService 的方法
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (socialService != null) {
            // Finds the handler registered for this request code, and a result whose code no
            // handler claims is ignored. The host activity has to forward its onActivityResult
            // here for a handler to receive the sign-on result.
            UMSsoHandler sso = socialService.getConfig().getSsoHandler(requestCode);
            if (sso != null) {
                sso.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Inverse of the loginType numbers set in LoginDialogFragment: 1 gives WEIXIN, 2 gives SINA, 3
     * gives QQ, and any other code, such as 0, gives null.
     */
    public SHARE_MEDIA mediaFromCode(int code) {
        SHARE_MEDIA media = null;
        switch (code) {
            case 1:
                media = SHARE_MEDIA.WEIXIN;
                break;
            case 2:
                media = SHARE_MEDIA.SINA;
                break;
            case 3:
                media = SHARE_MEDIA.QQ;
                break;
        }

        return media;
    }

}
