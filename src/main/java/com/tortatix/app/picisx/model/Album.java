/*
 * Gson-mapped album model whose @SerializedName annotations bind fields to JSON keys such as _id
 * and comment_num. Two albums count as the same when their ids match, whatever else differs.
 * copyFrom overwrites an instance's content from another album while the instance keeps its own
 * id.
 */
package com.tortatix.app.picisx.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tortatix.app.picisx.util.CommonUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 图集
 */
public class Album implements Serializable {
    /** 图集封面默认宽度 */
    private static final int COVER_WIDTH = 800;
    /** 图集封面默认高度 */
    private static final int COVER_HEIGHT = 600;

    /**
     * Sole basis of equals and hashCode.
     */
    @Expose
    @SerializedName("_id")
    public int id;
    @Expose
    public User author;
    @Expose
    @SerializedName("created_at")
    public long createTime;
    @Expose
    @SerializedName("updated_at")
    public long updateTime;
    @Expose
    @SerializedName("published_at")
    public long publishTime;
    @Expose
    public String cover;
    @Expose
    public String description;
    @Expose
    @SerializedName("comment_num")
    public int commentNum;
    @Expose
    @SerializedName("fav")
    public int favorNum;
    @Expose
    @SerializedName("zan")
    public int likeNum;
    @Expose
    @SerializedName("has_animation")
    public boolean isAnimation;
    @Expose
    @SerializedName("user_fav")
    public boolean hasFavored;
    @Expose
    @SerializedName("user_zan")
    public boolean hasLiked;
    @Expose
    @SerializedName("image_num")
    public int totalImageNum;
    @Expose
    @SerializedName("share_id")
    public String shareId;
    @Expose
    public List<Image> images;
    @Expose
    public List<AlbumTag> tags;

    /** 图集封面宽度 */
    @Expose
    @SerializedName("cover_width")
    public int width = COVER_WIDTH;
    /** 图集封面高度 */
    @Expose
    @SerializedName("cover_height")
    public int height = COVER_HEIGHT;

    @Expose
    public int referenceNum;

    /** 审核说明 */
    @Expose
    @SerializedName("review_msg")
    public String reviewMsg;

    public String getReviewMsg() {
        return reviewMsg;
    }

    /**
     * Gson builds instances through this no-arg constructor, so the field initialisers run and
     * width and height stay 800 and 600 when the JSON has no cover_width or cover_height.
     */
    public Album() {
    }

    /**
     * Builds an album carrying only an id, which is enough to match others through equals and
     * hashCode.
     */
    public Album(int id) {
        this.id = id;
    }

    /**
     * Identity rests on id alone, so a list or set still finds an album after its counts or flags
     * change; getClass rather than instanceof keeps a subclass instance from equalling an Album.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Album album = (Album) o;

        return id == album.id;

    }

    @Override
    public int hashCode() {
        // Uses the id itself as the hash, consistent with equals; album 42 hashes to 42.
        return id;
    }

    @Override
    public String toString() {
        return "Album{" +
                "id=" + id +
                ", author=" + author +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", publishTime=" + publishTime +
                ", cover='" + CommonUtils.toNonEmptyString(cover) + '\'' +
                ", description='" + CommonUtils.toNonEmptyString(description) + '\'' +
                ", commentNum=" + commentNum +
                ", favorNum=" + favorNum +
                ", likeNum=" + likeNum +
                ", isAnimation=" + isAnimation +
                ", hasFavored=" + hasFavored +
                ", hasLiked=" + hasLiked +
                ", totalImageNum=" + totalImageNum +
                ", shareId='" + CommonUtils.toNonEmptyString(shareId) + '\'' +
                ", images=" + images +
                ", tags=" + tags +
                ", width=" + width +
                ", height=" + height +
                ", referenceNum=" + referenceNum +
                '}';
    }

    /**
     * Copies every field except id, referenceNum and reviewMsg, which keep the target's own
     * values. author, images and tags are assigned as references, so both albums then share the
     * same User and list objects, and later changes to one list show in the other. Throws
     * NullPointerException if album is null.
     */
    public void copyFrom(Album album) {
        author = album.author;
        createTime = album.createTime;
        updateTime = album.updateTime;
        publishTime = album.publishTime;
        cover = album.cover;
        description = album.description;
        commentNum = album.commentNum;
        favorNum = album.favorNum;
        likeNum = album.likeNum;
        isAnimation = album.isAnimation;
        hasFavored = album.hasFavored;
        hasLiked = album.hasLiked;
        totalImageNum = album.totalImageNum;
        shareId = album.shareId;
        images = album.images;
        tags = album.tags;
        width = album.width;
        height = album.height;
    }
}
