package com.ralterix.bean;

import com.google.gson.a.a;
import com.google.gson.a.b;

/**
 * 升级参数
 */
public class UpgradeInfo {
    @a
    @b(a = "is_need_update")
    private String isNeedUpdate;
    @a
    @b(a = "version_name")
    private String newVersionName;
    @a
    @b(a = "is_force_update")
    private String isForceUpdate;
    @a
    @b(a = "description")
    private String description;
    @a
    @b(a = "apk_url")
    private String newVersionApkUrl;
    @a
    @b(a = "extra")
    private String extraData;

    @a
    @b(a = "patch_url")
    private String newVersionPatchUrl;
    @a
    @b(a = "valid_time")
    private long validTime;

    public String getNeedUpdate() {
        return isNeedUpdate;
    }

    public void setNeedUpdate(String needUpdate) {
        this.isNeedUpdate = needUpdate;
    }

    public String getNewVersionName() {
        return newVersionName;
    }

    public void setNewVersionName(String newVersionName) {
        this.newVersionName = newVersionName;
    }

    public String getForceUpdate() {
        return isForceUpdate;
    }

    public void setForceUpdate(String forceUpdate) {
        this.isForceUpdate = forceUpdate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNewVersionApkUrl() {
        return newVersionApkUrl;
    }

    public void setNewVersionApkUrl(String newVersionApkUrl) {
        this.newVersionApkUrl = newVersionApkUrl;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getNewVersionPatchUrl() {
        return newVersionPatchUrl;
    }

    public void setNewVersionPatchUrl(String newVersionPatchUrl) {
        this.newVersionPatchUrl = newVersionPatchUrl;
    }

    public long getValidTime() {
        return validTime;
    }

    public void setValidTime(long validTime) {
        this.validTime = validTime;
    }
}
