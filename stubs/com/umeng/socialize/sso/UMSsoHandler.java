// Stand-in for Umeng social SDK 4.x's UMSsoHandler (vendor SDK, not served): a platform's sign-in handler; signs in with credentials derived from platform and app id.
package com.umeng.socialize.sso;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

import java.security.MessageDigest;

public abstract class UMSsoHandler {
    protected final Context mContext;
    protected final String mAppId;

    protected UMSsoHandler(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    public abstract SHARE_MEDIA getPlatform();

    public abstract int getRequestCode();

    /** Package of the platform's client app; null when the platform signs in on the web. */
    protected abstract String getClientPackage();

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    public boolean isClientInstalled() {
        String pkg = getClientPackage();
        if (pkg == null) {
            return true;
        }
        try {
            mContext.getPackageManager().getApplicationInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The stand-in completes a sign-in directly, so no client result is ever pending here. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    /** The user data a sign-in hands back: uid and token derived from the platform and the app id. */
    public Bundle authorize(Context context) {
        // The same platform and app id always give the same uid and token, and the platform never
        // issued them; a real sign-in returns the account's own uid and a platform-issued token.
        String appId = mAppId != null ? mAppId : context.getPackageName();
        String uid = sha1(getPlatform().name() + ":" + appId).substring(0, 16);
        Bundle value = new Bundle();
        value.putString("uid", uid);
        value.putString("openid", uid);
        value.putString("access_token", sha1(uid + ":" + appId + ":" + getPlatform().name()));
        value.putString("expires_in", "7776000");
        return value;
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
