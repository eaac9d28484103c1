/*
 * Gson-mapped target of a reply, holding the answered comment's id and text plus its author's id,
 * nickname and avatar, nested under reply_to in Comment and Message.
 */
package com.tortatix.app.picisx.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * "被回复"的人。
 */
public class ReplyTo {
    @Expose
    @SerializedName("_id")
    public int commentId;
    @Expose
    @SerializedName("user_id")
    public String userId;
    @Expose
    @SerializedName("user_nickname")
    public String userNickname;
    @Expose
    @SerializedName("user_avatar")
    public String userAvatar;
    @Expose
    @SerializedName("content")
    public String comment;

}
