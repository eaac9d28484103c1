/*
 * Reads the versionName of the app's own package from the PackageManager. When the lookup fails it
 * logs the error and returns an empty string.
 */
package com.tortatix.customview.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed version of this app.
 */
public class AppVersionUtils {

    /** The app's versionName, or "" when the package cannot be read. */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 asks for no extra package details, since only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("AppVersionUtils", e);
            return "";
        }
    }
}
