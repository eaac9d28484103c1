/*
 * Holds one UMSocialService for the process. init creates the service once and registers the
 * platform handlers against the given activity, share fills in the content and posts it, and
 * onActivityResult routes login results back to the matching handler. Before init has run, share
 * and onActivityResult do nothing.
 */
package com.tortatix.app.picisx.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

/**
 * Process-wide singleton around the social service's sharing. init must run before share, and
 * the host activities pass their results to onActivityResult, as they do for LoginManager.
 */
public class ShareManager {
    private static ShareManager instance;
    private UMSocialService socialService;

    private ShareManager() {
    }

    /**
     * Synchronized so that two threads calling at once cannot each build an instance.
     */
    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * Registers the WeChat, WeChat moments, QQ and Sina platforms with the SDK.
     */
    public void init(Activity activity) {
        // The service is created once and reused, while the handlers below are registered again on
        // every call with the current activity.
        if (socialService == null) {
            socialService = UMServiceFactory.getUMSocialService("com.umeng.share");
        }
        new UMQQSsoHandler(activity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY").addToSocialSDK();
        socialService.getConfig().setSsoHandler(new SinaSsoHandler());
        new UMWXHandler(activity, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET").addToSocialSDK();
        // A second WeChat handler with setToCircle(true) registers WeChat moments next to the
        // plain WeChat target.
        new UMWXHandler(activity, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET").setToCircle(true).addToSocialSDK();
    }

    /**
     * Hands the text, with the link after it, and the cover image to the platform; the listener
     * hears the SDK's status code (200 is success).
     */
    public void share(Activity activity, SHARE_MEDIA media, String description, String coverUrl,
                      String link, SocializeListeners.SnsPostListener listener) {
        // Without init, nothing is posted and the listener is never called, so no toast follows
        // the tap.
        if (socialService != null) {
            // For example, "Nice album" becomes "Nice album" followed by a space and the link; an
            // empty description leaves just the link.
            socialService.setShareContent(TextUtils.isEmpty(description) ? link : description + " " + link);
            // A null media posts text only when no cover address is given.
            socialService.setShareMedia(TextUtils.isEmpty(coverUrl) ? null : new UMImage(activity, coverUrl));
            socialService.postShare(activity, media, listener);
        }
    }

    /**
     * A request code with no registered platform is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (socialService != null) {
            // The handler is looked up by request code, so results meant for other screens find
            // none and pass through.
            UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }
}
