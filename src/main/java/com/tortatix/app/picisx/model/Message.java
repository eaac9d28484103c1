/*
 * Gson-mapped message entry that pairs a comment's author, text and time with the gallery it was
 * posted on, that gallery's description and tag ids, and the replied-to comment when there is one.
 * The JSON keys match Comment, but galleryId is an int here.
 */
package com.tortatix.app.picisx.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 未读消息或者查看消息的消息体
 */
public class Message {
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
    public int galleryId;
    @Expose
    @SerializedName("gallery_description")
    public String description;
    @Expose
    @SerializedName("gallery_tag_ids")
    public int[] tagIds;
    @Expose
    @SerializedName("reply_to")
    public ReplyTo replyTo;
}
