/*
 * One system notice as Gson reads it from JSON: title, text, type, status, creation time, and an
 * id taken from the _id key, each mapped by its SerializedName.
 */
package com.tortatix.app.picisx.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SystemMessage {

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("_id")
    public int commentId;

    @Expose
    @SerializedName("content")
    public String comment;

    @Expose
    @SerializedName("created_at")
    public long createTime;

    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("status")
    public int status;
}
