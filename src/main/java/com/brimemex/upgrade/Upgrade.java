/*
 * Gson data holder for the extra JSON that comes with a version check. Only the fields marked
 * @Expose are read, and UpgradeManager uses minCode and badCode to decide whether the update is
 * forced.
 */
package com.brimemex.upgrade;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Upgrade implements Serializable {

    @Expose
    @SerializedName(value = "minCode")
    private int minCode;
    @Expose
    @SerializedName(value = "badCode")
    private String badCode;

    public int getMinCode() {
        return minCode;
    }

    public void setMinCode(int minCode) {
        this.minCode = minCode;
    }

    public String getBadCode() {
        return badCode;
    }

    public void setBadCode(String badCode) {
        this.badCode = badCode;
    }

}
