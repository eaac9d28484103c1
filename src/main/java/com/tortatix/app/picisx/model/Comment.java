/*
 * Gson-mapped comment on a gallery, holding the author's id, nickname and avatar, the text from
 * the content key and the creation time. It also holds the gallery id and, when the comment
 * answers another one, the replied-to comment in replyTo.
 */
package com.tortatix.app.picisx.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 评论
 */
public class Comment {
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
    @SerializedName("created_at")
    public long createTime;
    @Expose
    @SerializedName("content")
    public String comment;
    @Expose
    @SerializedName("gallery_id")
    public long galleryId;
    @Expose
    @SerializedName("reply_to")
    public ReplyTo replyTo;

}
