/*
 * Holds the answer to an upgrade check, filled in by Gson: each field maps to a snake_case JSON
 * key through @SerializedName, and @Expose marks it for Gson setups that include only exposed
 * fields. The need-update and force-update flags are kept as raw strings, not booleans, so callers
 * compare the text themselves. The getters and setters only read and write fields, with no checks.
 */
package com.ralterix.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 升级参数
 */
public class UpgradeInfo {
    @Expose
    @SerializedName("is_need_update")
    private String isNeedUpdate;
    @Expose
    @SerializedName("version_name")
    private String newVersionName;
    @Expose
    @SerializedName("is_force_update")
    private String isForceUpdate;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("apk_url")
    private String newVersionApkUrl;
    @Expose
    @SerializedName("extra")
    private String extraData;

    @Expose
    @SerializedName("patch_url")
    private String newVersionPatchUrl;
    /**
     * A primitive long, so it stays 0 when valid_time is absent from the JSON rather than becoming
     * null.
     */
    @Expose
    @SerializedName("valid_time")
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
