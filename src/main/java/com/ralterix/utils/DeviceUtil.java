/*
 * Reads ANDROID_ID from Settings.Secure and turns a null result into an empty string, so callers
 * never get null.
 */
package com.ralterix.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtil {

    /**
     * The device's ANDROID_ID, stable for this app on this device; "" when it cannot be read.
     */
    public static String getUniqueId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
