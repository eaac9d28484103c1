/*
 * Stores and reloads an UpgradeInfo as seven string entries in one private preferences file.
 * setUpgradeInfo writes them all in one edit, and getUpgradeInfo rebuilds the object with a
 * default for any missing entry.
 */
package com.ralterix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralterix.Constants;
import com.ralterix.bean.UpgradeInfo;

/**
 * Keeps the last answer of the upgrade check in the preferences file Constants.PREFERENCE_UPGRADE_INFO.
 */
public class SharedPreferencesUtils {

    public static void setUpgradeInfo(Context context, UpgradeInfo info) {
        // apply writes to disk in the background, but a later read in this process already sees
        // the new values. A null value passed to putString removes that key instead of storing it.
        context.getSharedPreferences(Constants.PREFERENCE_UPGRADE_INFO, Context.MODE_PRIVATE).edit()
                .putString(Constants.UPGRADE_NEED_UPDATE, info.getNeedUpdate())
                .putString(Constants.UPGRADE_NEW_VERSION_NAME, info.getNewVersionName())
                .putString(Constants.UPGRADE_NEW_VERSION_APK_URL, info.getNewVersionApkUrl())
                .putString(Constants.UPGRADE_NEW_VERSION_PATCH_URL, info.getNewVersionPatchUrl())
                .putString(Constants.UPGRADE_DESCRIPTION, info.getDescription())
                .putString(Constants.UPGRADE_FORCE_UPDATE, info.getForceUpdate())
                .putString(Constants.UPGRADE_EXTRA_DATA, info.getExtraData())
                .apply();
    }

    /**
     * @return the stored info, or null when no check has succeeded yet
     */
    public static UpgradeInfo getUpgradeInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Constants.PREFERENCE_UPGRADE_INFO, Context.MODE_PRIVATE);
        // The need-update key marks presence: if it was never written, or was written as null and
        // so removed, the whole info counts as absent.
        if (!sp.contains(Constants.UPGRADE_NEED_UPDATE)) {
            return null;
        }
        UpgradeInfo info = new UpgradeInfo();
        // Every read has a default, so an entry that was removed comes back as "0" for the two
        // flags or "" for text, never null.
        info.setNeedUpdate(sp.getString(Constants.UPGRADE_NEED_UPDATE, "0"));
        info.setNewVersionName(sp.getString(Constants.UPGRADE_NEW_VERSION_NAME, ""));
        info.setNewVersionApkUrl(sp.getString(Constants.UPGRADE_NEW_VERSION_APK_URL, ""));
        info.setNewVersionPatchUrl(sp.getString(Constants.UPGRADE_NEW_VERSION_PATCH_URL, ""));
        info.setDescription(sp.getString(Constants.UPGRADE_DESCRIPTION, ""));
        info.setForceUpdate(sp.getString(Constants.UPGRADE_FORCE_UPDATE, "0"));
        info.setExtraData(sp.getString(Constants.UPGRADE_EXTRA_DATA, ""));
        return info;
    }
}
