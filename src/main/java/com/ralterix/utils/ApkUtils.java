/*
 * Package helpers for the upgrade flow. isInstalled and getSourceApkPath query PackageManager, and
 * installApk hands a downloaded apk to the system installer, choosing a FileProvider content uri
 * or a plain file uri by API level.
 */
package com.ralterix.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ApkUtils {
    /**
     * Authority suffix of the FileProvider (declared in the manifest) that shares the apk with the installer.
     */
    public static final String FILE_PROVIDER_SUFFIX = ".upgrade.fileprovider";

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask for no extra data; the call is used only for whether it throws.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens the system installer for the apk; the context may be the application's.
     */
    public static void installApk(Context context, String apkPath) {
        File file = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Starting an activity from a non-activity context, such as the application, requires a
        // new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus FILE_PROVIDER_SUFFIX, for example
            // com.example.app.upgrade.fileprovider, and must match the provider declared in the
            // manifest.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, file);
            // Lets the installer read the content uri for this one intent.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        // This MIME type routes the intent to the package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * @return the path of the installed apk, or "" when the package is not found
     */
    public static String getSourceApkPath(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
