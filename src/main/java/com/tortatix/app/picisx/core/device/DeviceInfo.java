/*
 * Keeps only the application context, so an activity passed to getInstance is not held.
 * getDeviceId reads ANDROID_ID and turns null into "". getDeviceInfo joins Build fields in the
 * form MANUFACTURER MODEL, Android RELEASE. setUnreadCount writes through AppPreferences.
 */
package com.tortatix.app.picisx.core.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.tortatix.app.picisx.core.util.AppPreferences;

/**
 * Device id and description sent with reports and feedback, and the unread-message count kept in
 * AppPreferences.
 */
public class DeviceInfo {

    private final Context appContext;

    private DeviceInfo(Context context) {
        appContext = context.getApplicationContext();
    }

    public static DeviceInfo getInstance(Context context) {
        return new DeviceInfo(context);
    }

    public String getDeviceId() {
        String id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
    }

    public void setUnreadCount(int count) {
        AppPreferences.getInstance(appContext).setNewMessageCount(count);
    }
}
