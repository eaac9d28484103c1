// Stand-in for Umeng social SDK 4.x's UMSocialService (vendor SDK, not served): sign-in completes for a registered platform whose client counts as installed; a share to such a platform reports success.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.OauthHelper;

public class UMSocialService {
    private static final int OK = 200;
    private static final int NO_CLIENT = 40001;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SocializeEntity entity;
    private String shareContent;
    private UMediaObject shareMedia;

    UMSocialService() {
        entity = new SocializeEntity();
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public SocializeEntity getEntity() {
        return entity;
    }

    public void initEntity(Context context, final SocializeListeners.SocializeClientListener listener) {
        listener.onStart();
        // The entity is marked ready at once with no server call; the real SDK fetches it from
        // Umeng's service.
        entity.mInitialized = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(OK, entity);
            }
        });
    }

    public void doOauthVerify(final Context context, final SHARE_MEDIA platform,
                              final SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        final UMSsoHandler handler = usableHandler(platform);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (handler == null) {
                    listener.onError(new SocializeException(platform + " is not set up or its client is not installed"), platform);
                    return;
                }
                // Sign-in here needs no user step and no network, so onCancel is never called; the
                // real SDK opens the platform's client or web page and reports the result later
                // through the handler's authorizeCallBack.
                Bundle value = handler.authorize(context);
                OauthHelper.saveAccessToken(context, platform, value.getString("access_token"));
                Log.d("UMSocialService", platform + " signed in as " + value.getString("uid"));
                listener.onComplete(value, platform);
            }
        });
    }

    public void deleteOauth(Context context, SHARE_MEDIA platform,
                            final SocializeListeners.SocializeClientListener listener) {
        listener.onStart();
        OauthHelper.remove(context, platform);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(OK, entity);
            }
        });
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setShareMedia(UMediaObject media) {
        shareMedia = media;
    }

    public void postShare(Context context, final SHARE_MEDIA platform,
                          final SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        // Nothing is sent: the status depends only on whether a usable handler exists, while the
        // real SDK reports the platform's actual result.
        final int status = usableHandler(platform) != null ? OK : NO_CLIENT;
        Log.d("UMSocialService", "share to " + platform + ": " + shareContent + " "
                + (shareMedia == null ? "" : shareMedia.toUrl()) + " -> " + status);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, status, entity);
            }
        });
    }

    /** The platform's registered handler, or null when none is registered or its client is missing. */
    private UMSsoHandler usableHandler(SHARE_MEDIA platform) {
        UMSsoHandler handler = getConfig().getSsoHandler(platform);
        return handler != null && handler.isClientInstalled() ? handler : null;
    }
}
