/*
 * Holds one reply notice as Gson parses it from JSON. Each field maps to the key in its
 * SerializedName, and its Expose mark lets Gson read it when Gson is set to require that mark.
 */
package com.tortatix.app.picisx.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApplyMessage {

    @Expose
    @SerializedName("user_id")
    public String userId;

    @Expose
    @SerializedName("user_avatar")
    public String userAvatar;

    @Expose
    @SerializedName("user_nickname")
    public String userNickname;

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
    @SerializedName("reply_to")
    public ReplyTo replyTo;

    @Expose
    @SerializedName("gallery_id")
    public int galleryId;

    @Expose
    @SerializedName("gallery_description")
    public String description;

    /**
     * Parsed from a JSON array of numbers; if the key is absent, the field stays null rather than
     * becoming an empty array.
     */
    @Expose
    @SerializedName("gallery_tag_ids")
    public int[] tagIds;

}
