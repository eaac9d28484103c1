/*
 * Reports how a social-platform authorization ended (error, cancel, or completion with the
 * returned bundle), and each method names the platform.
 */
package com.tortatix.app.picisx.ui.login;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.exception.SocializeException;

public interface LoginCallback {
    void onError(SocializeException socializeException, SHARE_MEDIA shareMedia);
    void onCancel(SHARE_MEDIA shareMedia);
    void onComplete(Bundle value, SHARE_MEDIA shareMedia);
}
