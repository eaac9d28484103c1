/*
 * Holds one process-wide UMSocialService and wraps the social SDK's authorization flow for SINA,
 * WEIXIN and QQ. init must run first, because it creates the service and registers the SSO
 * handlers. login, loginWithPlatform, logout and onActivityResult do nothing while the service is
 * null. login maps a LoginType to SHARE_MEDIA, clears any earlier authorization and relays the
 * SDK's result to a LoginCallback; logout revokes a platform's authorization, initializing the SDK
 * entity first when needed.
 */
package com.tortatix.app.picisx.ui.usercenter.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.tortatix.app.picisx.ui.login.LoginCallback;

public class LoginManager {

    /**
     * Created lazily in getInstance; the method is synchronized so concurrent first calls get the
     * same instance.
     */
    private static LoginManager instance;

    /**
     * Null until init runs; created once and then reused.
     */
    private UMSocialService shareService;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The service is created only on the first call, but the QQ and WX handlers are rebuilt with
     * the given activity on every call.
     */
    public void init(Activity activity) {
        if (shareService == null) {
            shareService = UMServiceFactory.getUMSocialService("com.umeng.login");
        }

        // qq
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity,
                "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();
        // The SINA handler goes on the service config, where onActivityResult looks handlers up by
        // request code.
        shareService.getConfig().setSsoHandler(new SinaSsoHandler());

        // wx
        UMWXHandler wxHandler = new UMWXHandler(activity, "YOUR_WX_APP_ID",
                "YOUR_WX_APP_SECRET");
        wxHandler.addToSocialSDK();
    }

    /**
     * PHONE has no platform authorization and is a no-op here; phone login runs through
     * LoginPhoneFragment.
     */
    public void login(Activity activity, LoginType type,
                      LoginCallback callback) {
        if (shareService != null) {
            switch (type) {
                case SINA:
                    loginWithPlatform(activity, SHARE_MEDIA.SINA, callback);
                    break;
                case WEIXIN:
                    loginWithPlatform(activity, SHARE_MEDIA.WEIXIN, callback);
                    break;
                case QQ:
                    loginWithPlatform(activity, SHARE_MEDIA.QQ, callback);
                    break;
                case PHONE:
                    break;
            }
        }
    }

    /**
     * An existing authorization is deleted first, and authorize then runs from the delete callback
     * whatever status it reports, so each login goes through a fresh authorization.
     */
    private void loginWithPlatform(final Activity activity,
                                   final SHARE_MEDIA platform, final LoginCallback callback) {
        if (shareService != null) {
            // drop an existing authorization before authorizing again
            if (OauthHelper.isAuthenticated(activity, platform)) {
                shareService.deleteOauth(activity, platform, new SocializeListeners.SocializeClientListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(int status, SocializeEntity socializeEntity) {

                        authorize(activity, platform, callback);
                    }
                });
            } else {
                authorize(activity, platform, callback);
            }
        }
    }

    /**
     * Forwards the SDK's error, completion and cancel to the callback and ignores onStart. It is
     * reached only through loginWithPlatform, after its null check.
     */
    private void authorize(Activity activity, SHARE_MEDIA platform, final LoginCallback
            callback) {
        shareService.doOauthVerify(activity, platform,
                new SocializeListeners.UMAuthListener() {

                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onError(SocializeException e, SHARE_MEDIA platform) {
                        callback.onError(e, platform);
                    }

                    @Override
                    public void onComplete(Bundle value, SHARE_MEDIA platform) {
                        callback.onComplete(value, platform);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        callback.onCancel(platform);
                    }
                });
    }

    /**
     * Does nothing for a null platform, for example when toShareMedia gets an unknown type. When
     * the entity is not yet initialized, deleteOauth runs only after initEntity reports status
     * 200; any other status leaves the authorization in place.
     */
    public void logout(final Activity activity, final SHARE_MEDIA platform) {
        if (shareService != null && platform != null) {
            if (!shareService.getEntity().mInitialized) {
                shareService
                        .initEntity(activity, new SocializeListeners.SocializeClientListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onComplete(int status, SocializeEntity socializeEntity) {
                                if (status == 200) {
                                    shareService.deleteOauth(activity, platform,
                                            new SocializeListeners.SocializeClientListener() {
                                                @Override
                                                public void onStart() {

                                                }

                                                @Override
                                                public void onComplete(int status, SocializeEntity socializeEntity) {

                                                }
                                            });
                                }
                            }
                        });
            } else {
                shareService.deleteOauth(activity, platform,
                        new SocializeListeners.SocializeClientListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onComplete(int status, SocializeEntity socializeEntity) {

                            }
                        });
            }
        }
    }

    /**
     * Must be called from the hosting activity's onActivityResult so that the SSO handler for that
     * request code can finish authorization; request codes with no handler are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareService != null) {
            UMSsoHandler ssoHandler = shareService.getConfig()
                    .getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Reverses the numbering set in LoginDialogFragment: 1 gives WEIXIN, 2 gives SINA and 3 gives
     * QQ. 4, used for phone login, and any other value give null.
     */
    public SHARE_MEDIA toShareMedia(int loginType) {
        SHARE_MEDIA shareMedia;
        switch (loginType) {
            case 1:
                shareMedia = SHARE_MEDIA.WEIXIN;
                break;
            case 3:
                shareMedia = SHARE_MEDIA.QQ;
                break;
            case 2:
                shareMedia = SHARE_MEDIA.SINA;
                break;
            default:
                shareMedia = null;
                break;
        }
        return shareMedia;
    }

    public static enum LoginType {
        SINA, WEIXIN, QQ, PHONE
    }

}
