/*
 * Holds shared settings for an upgrade helper: the log tag, storage locations, the preference name
 * for cached upgrade info and the keys stored under it, plus builders for download paths and
 * lookups of resources by name. Each path is the external storage root, then the app name, a
 * subfolder and a file named after the version.
 */
package com.ralterix;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Constants {

    public static final String LOG_TAG = "UpgradeHelper";
    /**
     * Read once when the class loads, and ends with a separator so names can be appended directly.
     */
    public final static String PATH = Environment.getExternalStorageDirectory() + File.separator;
    public final static String APK_DIR_NAME = "apk"; /* 下载文件的路径APK */
    public final static String PATCH_DIR_NAME = "patch"; /* 增量更新文件路径 */
    public final static String APK_SUFFIX_NAME = ".apk";
    public final static String PATCH_SUFFIX_NAME = ".patch";
    public static final String PREFERENCE_UPGRADE_INFO = "cache_upgrade_info"; /* 保存的更新信息 */

    /**
     * Upgrade info key
     */
    public static final String UPGRADE_NEED_UPDATE = "upgrade_need_update";
    public static final String UPGRADE_NEW_VERSION_NAME = "upgrade_new_version_name";
    public static final String UPGRADE_NEW_VERSION_APK_URL = "upgrade_apk_url";
    public static final String UPGRADE_NEW_VERSION_PATCH_URL = "upgrade_patch_url";
    public static final String UPGRADE_DESCRIPTION = "upgrade_description";
    public static final String UPGRADE_FORCE_UPDATE = "upgrade_force_update";
    public static final String UPGRADE_EXTRA_DATA = "upgrade_extra_data";

    /**
     * 获取下载的路径
     */
    public static String getNewApkPath(String appName, String versionName) {
        // For appName "demo" and versionName "2.0" this gives root/demo/apk/2.0.apk. A null
        // argument becomes the text "null".
        return PATH + appName + File.separator + APK_DIR_NAME
                + File.separator + versionName + APK_SUFFIX_NAME;
    }

    /**
     * 获取patch的路径
     */
    public static String getUpdatePatchPath(String appName, String versionName) {
        return PATH + appName + File.separator + PATCH_DIR_NAME
                + File.separator + versionName + PATCH_SUFFIX_NAME;
    }

    /**
     * get the resource id
     *
     * @param name resource name
     * @param type resource type
     * @return the resource id
     */
    public static int getResId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource matches the name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getResString(Context context, String name) {
        int id = getResId(context, name, "string");
        // An id of 0 makes getString throw Resources.NotFoundException.
        return context.getResources().getString(id);
    }
}
