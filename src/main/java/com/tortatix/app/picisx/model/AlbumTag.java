/*
 * Gson-mapped album tag with subscription and default flags. equals and hashCode use the id alone,
 * while compareTo is a stricter sameness test over id, tag text and isDefault.
 */
package com.tortatix.app.picisx.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tortatix.app.picisx.util.CommonUtils;

import java.io.Serializable;

/**
 * 图集标签
 */
public class AlbumTag implements Serializable, Comparable<AlbumTag> {
    @Expose
    @SerializedName("_id")
    public int id;
    @Expose
    public String tag;
    /** 是否已订阅过这个标签 */
    @Expose
    @SerializedName("user_sub")
    public boolean isSubscribed;
    /** 是否是默认的标签 */
    @Expose
    @SerializedName("is_default")
    public boolean isDefault;

    @Override
    public String toString() {
        return "AlbumTag{" +
                "id=" + id +
                ", tag='" + CommonUtils.toNonEmptyString(tag) + '\'' +
                ", isSubscribed=" + isSubscribed +
                ", isDefault=" + isDefault +
                '}';
    }

    public AlbumTag(int id, String tag) {
        this.id = id;
        this.tag = tag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AlbumTag albumTag = (AlbumTag) o;

        return id == albumTag.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * 比较两个标签信息是否相同。
     * <p/>id、tag和isDefault任何一个不同都视为两个标签不同。
     *
     * @return 0代表相同，否则不同
     */
    @Override
    public int compareTo(AlbumTag another) {
        // Returns only 0 or 1, so it flags a difference rather than ordering tags. isSubscribed is
        // ignored, and a null tag on this side yields 1 even against an identical tag. Example:
        // ids 5 and 5, tags "cat" and "cat", both non-default gives 0.
        return id == another.id
                && tag != null && tag.equals(another.tag)
                && isDefault == another.isDefault
                ? 0 : 1;
    }
}
