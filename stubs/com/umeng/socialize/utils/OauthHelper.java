// Stand-in for Umeng social SDK 4.x's OauthHelper (vendor SDK, not served): keeps which platforms are signed in, in the "umeng_socialize" preferences.
package com.umeng.socialize.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class OauthHelper {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE);
    }

    public static boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
        return prefs(context).contains(platform.name());
    }

    public static void saveAccessToken(Context context, SHARE_MEDIA platform, String token) {
        prefs(context).edit().putString(platform.name(), token).apply();
    }

    public static void remove(Context context, SHARE_MEDIA platform) {
        prefs(context).edit().remove(platform.name()).apply();
    }
}
