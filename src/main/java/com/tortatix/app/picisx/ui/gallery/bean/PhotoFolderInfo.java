/*
 * Holds one album (an id, a display name, a directory path, a cover photo and its list of photos)
 * and lets it move between Android components as a Parcelable or be stored through Java
 * serialization. The photo list is created only when needed: after the no-argument constructor it
 * stays null until the first call to either addPhoto overload. Identity comes from the directory
 * path alone. equals and hashCode ignore id, name, cover and photos, so two folders with the same
 * path count as one entry in a set or as one map key.
 */
package com.tortatix.app.picisx.ui.gallery.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.tortatix.app.picisx.util.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册信息
 */
public class PhotoFolderInfo implements Parcelable, Serializable {
    private int id;
    /**
     * 相册名称
     */
    private String name;
    /**
     * 相册目录
     */
    private String path;
    /**
     * 封面
     */
    private PhotoInfo cover;
    /**
     * 照片列表
     */
    private List<PhotoInfo> photoList;

    public PhotoFolderInfo() {
    }

    public PhotoFolderInfo(int id, String name, String path, PhotoInfo cover, List<PhotoInfo> photoList) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.cover = cover;
        this.photoList = photoList;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PhotoInfo getCover() {
        return cover;
    }

    public void setCover(PhotoInfo cover) {
        this.cover = cover;
    }

    public List<PhotoInfo> getPhotoList() {
        return photoList;
    }

    /**
     * A null or empty list counts as zero photos, so callers can ask for the count before any
     * photo has been added.
     */
    public int getTotalNum() {
        return CollectionUtils.isEmpty(photoList) ? 0 : photoList.size();
    }

    public void setPhotoList(List<PhotoInfo> photoList) {
        this.photoList = photoList;
    }

    public void addPhoto(PhotoInfo photo) {
        if (this.photoList == null) {
            this.photoList = new ArrayList<>();
        }
        this.photoList.add(photo);
    }

    /**
     * Inserts at position and shifts later photos right. On a list that was just created only
     * position 0 is valid, because List.add(index, element) throws when index exceeds the size.
     */
    public void addPhoto(int position, PhotoInfo photo) {
        if (this.photoList == null) {
            this.photoList = new ArrayList<>();
        }
        this.photoList.add(position, photo);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the contract with the Parcel constructor below; reading in any other
        // order would shift every later value. The cover is written with its class information
        // through writeParcelable, but the list is written as a typed list without class names,
        // which is why the reader needs PhotoInfo.CREATOR.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeParcelable(this.cover, flags);
        dest.writeTypedList(this.photoList);
    }

    /**
     * Called by CREATOR; reads each field in exactly the order writeToParcel wrote it.
     */
    protected PhotoFolderInfo(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.path = in.readString();
        this.cover = in.readParcelable(PhotoInfo.class.getClassLoader());
        this.photoList = in.createTypedArrayList(PhotoInfo.CREATOR);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PhotoFolderInfo folderInfo = (PhotoFolderInfo) o;

        // Two folders are equal when both paths are null or the strings match exactly, so
        // "/sdcard/DCIM" and "/sdcard/DCIM/" are different folders.
        return path != null ? path.equals(folderInfo.path) : folderInfo.path == null;

    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }

    public static final Creator<PhotoFolderInfo> CREATOR = new Creator<PhotoFolderInfo>() {
        @Override
        public PhotoFolderInfo createFromParcel(Parcel source) {
            return new PhotoFolderInfo(source);
        }

        @Override
        public PhotoFolderInfo[] newArray(int size) {
            return new PhotoFolderInfo[size];
        }
    };
}
