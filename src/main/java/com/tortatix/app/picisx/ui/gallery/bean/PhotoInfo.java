/*
 * Describes one image: its media id, file path, pixel width and height, a thumbnail path and a
 * byte size. Every field carries Gson's @Expose, so a Gson instance set to skip fields without the
 * annotation still writes all six. Parcelable and Serializable let the same object move between
 * screens. As with the folder type, identity is the path alone, so equals and hashCode treat two
 * records for the same file as one even when their ids or sizes differ.
 */
package com.tortatix.app.picisx.ui.gallery.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 照片信息
 */
public class PhotoInfo implements Parcelable, Serializable {
    /**
     * The id of a photo not read from MediaStore, such as a camera shot just taken; the default
     * photoId is 0.
     */
    public static final int UNKNOWN_ID = -47;
    /**
     * 照片id
     */
    @Expose
    private int photoId;
    /**
     * 照片路径
     */
    @Expose
    private String photoPath;
    /**
     * 照片宽度
     */
    @Expose
    private int width;
    /**
     * 照片高度
     */
    @Expose
    private int height;
    /**
     * 缩略图路径
     */
    @Expose
    private String thumbPath;
    /**
     * 照片大小
     */
    @Expose
    private long size;

    public PhotoInfo() {
    }

    /**
     * Width, height, thumbnail path and size keep their defaults of 0 or null until set.
     */
    public PhotoInfo(int photoId, String photoPath) {
        this.photoId = photoId;
        this.photoPath = photoPath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public int getPhotoId() {
        return photoId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The six values are written in a fixed order that the Parcel constructor reads back one
        // for one, so a new field must go in at the same position in both places.
        dest.writeInt(this.photoId);
        dest.writeString(this.photoPath);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.thumbPath);
        dest.writeLong(this.size);
    }

    /**
     * Called through CREATOR to rebuild a photo in the same order writeToParcel used.
     */
    protected PhotoInfo(Parcel in) {
        this.photoId = in.readInt();
        this.photoPath = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.thumbPath = in.readString();
        this.size = in.readLong();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PhotoInfo photoInfo = (PhotoInfo) o;

        // Only photoPath is compared: a photo with id 12 and one with UNKNOWN_ID that point at the
        // same file are equal.
        return photoPath != null ? photoPath.equals(photoInfo.photoPath) : photoInfo.photoPath == null;

    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, which keeps the two consistent in
        // hash maps and sets.
        return photoPath != null ? photoPath.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "PhotoInfo{" +
                "photoId=" + photoId +
                ", photoPath='" + photoPath + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", thumbPath='" + thumbPath + '\'' +
                ", size=" + size +
                '}';
    }

    public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {
        @Override
        public PhotoInfo createFromParcel(Parcel source) {
            return new PhotoInfo(source);
        }

        @Override
        public PhotoInfo[] newArray(int size) {
            return new PhotoInfo[size];
        }
    };
}
